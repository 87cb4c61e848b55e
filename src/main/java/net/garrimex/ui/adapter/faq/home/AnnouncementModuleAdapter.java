/*
 * Renders the announcement module of a FAQ home list whose items are Integer module types. The
 * delegate claims the item equal to 2 and names its layout. In convert it looks up the outer
 * container, icon and ViewFlipper by resource name and hands them to
 * FaqHomeModuleBinder.onBindAnnouncement, which fills them. This class only locates views.
 */
package net.garrimex.ui.adapter.faq.home;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.util.List;

import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.utils.ResResolver;

public class AnnouncementModuleAdapter implements ItemViewDelegate<Integer> {
    /**
     * Receives the looked-up views; the constructor accepts null, and convert then leaves the row
     * as its layout defines it.
     */
    private final FaqHomeModuleBinder moduleBinder;

    public AnnouncementModuleAdapter(FaqHomeModuleBinder moduleBinder) {
        this.moduleBinder = moduleBinder;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module_announcement");
    }

    @Override
    public boolean isForViewType(Integer item, int position) {
        // module type of the announcement module
        return item != null && item == 2;
    }

    @Override
    public void onDataSourceUpdated(List<Integer> data) {

    }

    @Override
    public void convert(ViewHolder holder, Integer integer, int position) {
        if (moduleBinder == null) {
            return;
        }
        ViewGroup outer = holder.getView(ResResolver.getViewId("garrimex_announcement_outer"));
        ImageView iv = holder.getView(ResResolver.getViewId("garrimex_iv_announcement"));
        ViewFlipper vf = holder.getView(ResResolver.getViewId("garrimex_vf_announcement"));
        // Each ID above must exist in the announcement layout, since the binder receives whatever
        // the lookups return.
        moduleBinder.onBindAnnouncement(outer, iv, vf);
    }
}
