/*
 * Holds the data for one popup-menu entry, either a selectable row or a section title, told apart
 * by its type code. MenuAdapter renders types 1 and 2 as rows with icon, text and toggle and any
 * other code as a title. It prefers a non-empty iconUrl over the icon resource and sets the toggle
 * from isToggleSelected on each bind. Constructors that take no type default to a channel item;
 * the others take the type as their last argument.
 */
package com.dalrolio.ecg.chatui.view.floatmenu;

/**
 * the detail data for a menu item
 */

public class MenuItem {

    private String id;

    /**
     * Type codes compared by MenuAdapter: 1 and 2 are rows and 3 and 4 are titles, and a type-3
     * title in the first row hides its top divider.
     */
    public static int MENU_ITEM_TYPE_ITEM_CHANNEL = 1;

    public static int MENU_ITEM_TYPE_ITEM_GAME_TYPE = 2;

    public static  int MENU_ITEM_TYPE_TITLE_CHANNEL = 3;

    public static  int MENU_ITEM_TYPE_TITLE_GAME_TYPE = 4;

    private int menuItemType;
    /**
     * icon for menu item
     */
    private int icon;

    /**
     * When non-empty, loaded by URL in place of icon; null or empty falls back to the resource.
     */
    private String iconUrl;
    /**
     * the content of the mene item
     */
    private String contentStr;
    /**
     * if this item show a toggle button for switch behavior
     */
    private boolean isToggleShow;

    /**
     * Represents the type of channel to be supported
     */
    private int supportType;

    /**
     * Only seeds the toggle's checked state at bind time; the adapter never writes toggled values
     * back, so a listener that wants a change kept across rebinds calls setToggleSelected.
     */
    private boolean isToggleSelected;

    /**
     * Channel item with no text, icon resource 0 and no URL.
     */
    public MenuItem() {
        this.menuItemType = MENU_ITEM_TYPE_ITEM_CHANNEL;
    }

    public MenuItem(String contentStr){
        this.menuItemType = MENU_ITEM_TYPE_ITEM_CHANNEL;
        this.contentStr = contentStr;
    }

    public MenuItem(int icon, String contentStr, int menuItemType) {
        this.icon = icon;
        this.contentStr = contentStr;
        this.menuItemType = menuItemType;
    }

    public MenuItem(int icon, String contentStr, boolean isToggleShow,int menuItemType) {
        this.icon = icon;
        this.contentStr = contentStr;
        this.isToggleShow = isToggleShow;
        this.menuItemType = menuItemType;
    }

    /**
     * Leaves icon at 0 and iconUrl null, so with icons on the adapter passes resource 0 to the
     * image view.
     */
    public MenuItem(String contentStr, int menuItemType){
        this.contentStr = contentStr;
        this.menuItemType = menuItemType;
    }

    public MenuItem(int icon, String contentStr, boolean isToggleShow, int supportType,int menuItemType) {
        this.icon = icon;
        this.contentStr = contentStr;
        this.isToggleShow = isToggleShow;
        this.supportType = supportType;
        this.menuItemType = menuItemType;
    }

    public MenuItem(int icon, String contentStr, boolean isToggleShow, int supportType, boolean isToggleSelected,int menuItemType) {
        this.icon = icon;
        this.contentStr = contentStr;
        this.isToggleShow = isToggleShow;
        this.supportType = supportType;
        this.isToggleSelected = isToggleSelected;
        this.menuItemType = menuItemType;
    }

    /**
     * Icon resource stays 0, so an empty iconUrl falls back to resource 0.
     */
    public MenuItem(String iconUrl, String contentStr, boolean isToggleShow, int supportType, boolean isToggleSelected,int menuItemType) {
        this.iconUrl = iconUrl;
        this.contentStr = contentStr;
        this.isToggleShow = isToggleShow;
        this.supportType = supportType;
        this.isToggleSelected = isToggleSelected;
        this.menuItemType = menuItemType;
    }

    /**
     * Sets both icon sources; the URL wins when it is non-empty.
     */
    public MenuItem(String iconUrl, int icon, String contentStr, boolean isToggleShow, int supportType, boolean isToggleSelected,int menuItemType) {
        this.iconUrl = iconUrl;
        this.icon = icon;
        this.contentStr = contentStr;
        this.isToggleShow = isToggleShow;
        this.supportType = supportType;
        this.isToggleSelected = isToggleSelected;
        this.menuItemType = menuItemType;
    }

    /**
     * Only constructor that sets id.
     */
    public MenuItem(String id, int icon, String contentStr,int menuItemType) {
        this.id = id;
        this.icon = icon;
        this.contentStr = contentStr;
        this.menuItemType = menuItemType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isToggleShow() {
        return isToggleShow;
    }

    public void setToggleShow(boolean toggleShow) {
        isToggleShow = toggleShow;
    }

    public int getSupportType() {
        return supportType;
    }

    public void setSupportType(int supportType) {
        this.supportType = supportType;
    }

    public boolean isToggleSelected() {
        return isToggleSelected;
    }

    public void setToggleSelected(boolean toggleSelected) {
        isToggleSelected = toggleSelected;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getMenuItemType() {
        return menuItemType;
    }

    public void setMenuItemType(int menuItemType) {
        this.menuItemType = menuItemType;
    }

    public String getContentStr() {
        return contentStr;
    }

    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
    }
}
