/*
 * Renders the search bar module of the FAQ home list, claiming the Integer item 9. convert finds
 * the GarriMexFakeSearch widget in the search layout and passes it to
 * FaqHomeModuleBinder.onBindSearch. It skips binding when no binder was given.
 */
package net.garrimex.ui.adapter.faq.home;

import java.util.List;

import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.ui.widget.GarriMexFakeSearch;
import net.garrimex.utils.ResResolver;

public class FaqSearchModuleAdapter implements ItemViewDelegate<Integer> {
    private final FaqHomeModuleBinder moduleBinder;

    public FaqSearchModuleAdapter(FaqHomeModuleBinder moduleBinder) {
        this.moduleBinder = moduleBinder;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module_search");
    }

    @Override
    public boolean isForViewType(Integer item, int position) {
        // module type of the search bar module
        return item != null && item == 9;
    }

    @Override
    public void onDataSourceUpdated(List<Integer> data) {

    }

    @Override
    public void convert(ViewHolder holder, Integer integer, int position) {
        if (moduleBinder == null) {
            return;
        }
        // The search layout must contain this ID for the binder to receive the widget.
        GarriMexFakeSearch search = holder.getView(ResResolver.getViewId("garrimex_fake_search_module"));
        moduleBinder.onBindSearch(search);
    }
}
