/*
 * Shared base for delegates that show an ongoing module in the FAQ home list. It fixes the common
 * layout and matches an item when it equals the type a subclass returns from getBindModuleType.
 * convert finds the ongoing-module widget and passes it to the subclass's onBindModule. When the
 * binder is null, convert skips onBindModule.
 */
package net.garrimex.ui.adapter.faq.home;

import java.util.List;

import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.ui.widget.GarriMexFaqOngoingModule;
import net.garrimex.utils.ResResolver;

public abstract class BaseOngoingModuleAdapter implements ItemViewDelegate<Integer> {
    protected final FaqHomeModuleBinder moduleBinder;

    protected BaseOngoingModuleAdapter(FaqHomeModuleBinder moduleBinder) {
        this.moduleBinder = moduleBinder;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module_ongoing");
    }

    @Override
    public boolean isForViewType(Integer item, int position) {
        // The null check runs first so the unboxing never throws. For example, if
        // getBindModuleType returns 5, only the item 5 matches.
        return item != null && item == getBindModuleType();
    }

    @Override
    public void onDataSourceUpdated(List<Integer> data) {

    }

    /**
     * Constant module type this delegate claims; isForViewType compares every list item against
     * it.
     */
    protected abstract int getBindModuleType();

    @Override
    public void convert(ViewHolder holder, Integer item, int position) {
        if (moduleBinder == null) {
            return;
        }
        GarriMexFaqOngoingModule module = holder.getView(ResResolver.getViewId("garrimex_ongoing_module"));
        onBindModule(module);
    }

    /**
     * Called only from convert after the binder null check, so implementations may use
     * moduleBinder directly.
     */
    protected abstract void onBindModule(GarriMexFaqOngoingModule module);
}
