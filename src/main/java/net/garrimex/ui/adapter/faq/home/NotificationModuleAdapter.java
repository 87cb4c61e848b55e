/*
 * Renders the notification module of the FAQ home list, claiming the Integer item 6. convert looks
 * up the outer container, icon and ViewFlipper in the notification layout by resource name. It
 * hands them to FaqHomeModuleBinder.onBindNotification, which fills them. The layout has the same
 * shape as the announcement module's but uses separate IDs.
 */
package net.garrimex.ui.adapter.faq.home;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.util.List;

import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.utils.ResResolver;

public class NotificationModuleAdapter implements ItemViewDelegate<Integer> {
    /**
     * May be null; convert then leaves the row as its layout defines it.
     */
    private final FaqHomeModuleBinder moduleBinder;

    public NotificationModuleAdapter(FaqHomeModuleBinder moduleBinder) {
        this.moduleBinder = moduleBinder;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module_notification");
    }

    @Override
    public boolean isForViewType(Integer item, int position) {
        // module type of the notification module
        return item != null && item == 6;
    }

    @Override
    public void onDataSourceUpdated(List<Integer> data) {

    }

    @Override
    public void convert(ViewHolder holder, Integer integer, int position) {
        if (moduleBinder == null) {
            return;
        }
        ViewGroup outer = holder.getView(ResResolver.getViewId("garrimex_notification_outer"));
        ImageView iv = holder.getView(ResResolver.getViewId("garrimex_iv_notification"));
        ViewFlipper vf = holder.getView(ResResolver.getViewId("garrimex_vf_notification"));
        // Each ID above must exist in the notification layout, since the binder receives whatever
        // the lookups return.
        moduleBinder.onBindNotification(outer, iv, vf);
    }
}
