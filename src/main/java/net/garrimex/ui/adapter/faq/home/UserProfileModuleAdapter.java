/*
 * Acts as the delegate for module type 1 in a multi-type list keyed by Integer module types. It
 * inflates the user-profile module layout and passes the module view to the shared binder, which
 * fills it. A null binder leaves the view unbound, and data-source updates are ignored.
 */
package net.garrimex.ui.adapter.faq.home;

import java.util.List;

import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.ui.widget.GarriMexFaqUserProfileModule;
import net.garrimex.utils.ResResolver;

/**
 * 用户信息模块适配器
 */
public class UserProfileModuleAdapter implements ItemViewDelegate<Integer> {

    private final FaqHomeModuleBinder moduleBinder;

    public UserProfileModuleAdapter(FaqHomeModuleBinder moduleBinder) {
        this.moduleBinder = moduleBinder;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module_user_profile");
    }

    // 模块类型 1 为用户信息模块
    @Override
    public boolean isForViewType(Integer item, int position) {
        return item != null && item == 1;
    }

    @Override
    public void convert(ViewHolder holder, Integer item, int position) {
        // Without a binder, the inflated module is left as laid out.
        if (moduleBinder == null) return;
        GarriMexFaqUserProfileModule view = (GarriMexFaqUserProfileModule) holder.getView(ResResolver.getViewId("garrimex_user_profile_module"));
        moduleBinder.onBindUserProfile(view);
    }

    @Override
    public void onDataSourceUpdated(List<Integer> list) {
    }
}
