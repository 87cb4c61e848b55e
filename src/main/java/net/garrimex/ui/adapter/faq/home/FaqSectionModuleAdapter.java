/*
 * Renders the FAQ section module of the FAQ home list, claiming the Integer item 8. It uses the
 * section layout but the same seven view IDs as the hot-topics delegate: outer container, card,
 * card fill, title row, title icon, title text and content card layout. All seven go to
 * FaqHomeModuleBinder.onBindFaqSection for filling. Nothing is bound when the binder is null.
 */
package net.garrimex.ui.adapter.faq.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.ui.widget.GarriMexFaqCardLayout;
import net.garrimex.utils.ResResolver;

public class FaqSectionModuleAdapter implements ItemViewDelegate<Integer> {
    /**
     * May be null; convert then returns before any view lookup.
     */
    private final FaqHomeModuleBinder moduleBinder;

    public FaqSectionModuleAdapter(FaqHomeModuleBinder moduleBinder) {
        this.moduleBinder = moduleBinder;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module_section");
    }

    @Override
    public boolean isForViewType(Integer item, int position) {
        // module type of the FAQ section module
        return item != null && item == 8;
    }

    @Override
    public void onDataSourceUpdated(List<Integer> data) {

    }

    @Override
    public void convert(ViewHolder holder, Integer integer, int position) {
        if (moduleBinder == null) {
            return;
        }
        // Every ID looked up here must exist in the section layout, since the binder is handed
        // whatever these lookups return.
        ViewGroup outer = holder.getView(ResResolver.getViewId("garrimex_faq_module_outer"));
        View card = holder.getView(ResResolver.getViewId("garrimex_faq_module_card"));
        View cardFill = holder.getView(ResResolver.getViewId("garrimex_faq_module_card_fill"));
        View topRow = holder.getView(ResResolver.getViewId("garrimex_faq_module_title_row"));
        ImageView iconView = holder.getView(ResResolver.getViewId("garrimex_iv_faq_module_title_icon"));
        TextView titleView = holder.getView(ResResolver.getViewId("garrimex_tv_faq_module_title"));
        GarriMexFaqCardLayout contentLayout = holder.getView(ResResolver.getViewId("garrimex_faq_module_content"));
        // Arguments follow onBindFaqSection's parameter order, which matches what the hot-topics
        // delegate passes to onBindHotTopics.
        moduleBinder.onBindFaqSection(outer, card, cardFill, topRow, iconView, titleView, contentLayout);
    }
}
