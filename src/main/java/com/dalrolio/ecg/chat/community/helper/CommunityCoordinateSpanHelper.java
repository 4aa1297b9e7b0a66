/*
 * Deep-copies a coordinate span bean field by field, building a new replace-word list of copied
 * entries, so editing the copy's list or words leaves the source's unchanged.
 */
package com.dalrolio.ecg.chat.community.helper;

import com.dalrolio.ecg.chat.community.model.CommunityCoordinateSpanBean;
import com.dalrolio.ecg.chat.community.model.CommunityReplaceWordBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Coordinate span helper.
 */
public final class CommunityCoordinateSpanHelper {

    private CommunityCoordinateSpanHelper() {
    }

    /**
     * Clone one coordinate span.
     */
    public static CommunityCoordinateSpanBean cloneSpanBean(CommunityCoordinateSpanBean source) {
        // source must not be null. A null replace-word list stays null on the copy, and null
        // entries stay null entries.
        CommunityCoordinateSpanBean target = new CommunityCoordinateSpanBean();
        target.setContent(source.getContent());
        target.setContentType(source.getContentType());
        target.setTemplateValue(source.getTemplateValue());
        target.setDisplayColor(source.getDisplayColor());
        target.setCanClick(source.getCanClick());
        target.setClickParam(source.getClickParam());
        target.setPlaceholderIndex(source.getPlaceholderIndex());
        if (source.getReplaceWords() != null) {
            List<CommunityReplaceWordBean> replaceWordBeanList = new ArrayList<>(source.getReplaceWords().size());
            for (CommunityReplaceWordBean replaceWordBean : source.getReplaceWords()) {
                replaceWordBeanList.add(cloneReplaceWord(replaceWordBean));
            }
            target.setReplaceWords(replaceWordBeanList);
        }
        return target;
    }

    private static CommunityReplaceWordBean cloneReplaceWord(CommunityReplaceWordBean source) {
        if (source == null) {
            return null;
        }
        CommunityReplaceWordBean target = new CommunityReplaceWordBean();
        // Copies the background color too, which parseCoordinateObject never sets.
        target.setCanClick(source.getCanClick());
        target.setClickParam(source.getClickParam());
        target.setContent(source.getContent());
        target.setContentType(source.getContentType());
        target.setColor(source.getColor());
        target.setBackGroundColor(source.getBackGroundColor());
        return target;
    }
}
