/*
 * Renders the ongoing-task entry module of the FAQ home list, claiming the Integer item 4. convert
 * finds the in-task-center widget in its layout and passes it to
 * FaqHomeModuleBinder.onBindOngoingTask. It binds nothing when the binder is null.
 */
package net.garrimex.ui.adapter.faq.home;

import java.util.List;

import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.ui.widget.GarriMexFaqInTaskCenterModule;
import net.garrimex.utils.ResResolver;

public class OngoingTaskEntryModuleAdapter implements ItemViewDelegate<Integer> {
    /**
     * May be null; convert then returns without looking up the widget.
     */
    private final FaqHomeModuleBinder moduleBinder;

    public OngoingTaskEntryModuleAdapter(FaqHomeModuleBinder moduleBinder) {
        this.moduleBinder = moduleBinder;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module_in_task_center");
    }

    @Override
    public boolean isForViewType(Integer item, int position) {
        // module type of the ongoing task entry module
        return item != null && item == 4;
    }

    @Override
    public void onDataSourceUpdated(List<Integer> data) {

    }

    @Override
    public void convert(ViewHolder holder, Integer integer, int position) {
        if (moduleBinder == null) {
            return;
        }
        GarriMexFaqInTaskCenterModule module = holder.getView(ResResolver.getViewId("garrimex_in_task_center_module"));
        // The widget must exist under this ID in the task-center layout for the binder to receive
        // it.
        moduleBinder.onBindOngoingTask(module);
    }
}
