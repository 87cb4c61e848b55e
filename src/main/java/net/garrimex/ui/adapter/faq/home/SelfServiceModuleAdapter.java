/*
 * Acts as the delegate for module type 5 in a multi-type list keyed by Integer module types. It
 * inflates the self-service module layout and passes the module view to the shared binder, which
 * fills it. A null binder leaves the view unbound, and data-source updates are ignored.
 */
package net.garrimex.ui.adapter.faq.home;

import java.util.List;

import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.ui.widget.GarriMexFaqSelfServiceModule;
import net.garrimex.utils.ResResolver;

/**
 * 自助功能模块适配器
 */
public class SelfServiceModuleAdapter implements ItemViewDelegate<Integer> {

    private final FaqHomeModuleBinder moduleBinder;

    public SelfServiceModuleAdapter(FaqHomeModuleBinder moduleBinder) {
        this.moduleBinder = moduleBinder;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module_self_service");
    }

    // 模块类型 5 为自助功能模块
    @Override
    public boolean isForViewType(Integer item, int position) {
        return item != null && item == 5;
    }

    @Override
    public void convert(ViewHolder holder, Integer item, int position) {
        // Without a binder, the inflated module is left as laid out.
        if (moduleBinder == null) return;
        GarriMexFaqSelfServiceModule view = (GarriMexFaqSelfServiceModule) holder.getView(ResResolver.getViewId("garrimex_self_service_module"));
        moduleBinder.onBindSelfService(view);
    }

    @Override
    public void onDataSourceUpdated(List<Integer> list) {
    }
}
