// Stand-in for Android-skin-support (skin.support), a modified fork that is not served:
// a view that re-reads its skinned resources.
package skin.support.widget;

public interface SkinCompatSupportable {
    void applySkin();
}
