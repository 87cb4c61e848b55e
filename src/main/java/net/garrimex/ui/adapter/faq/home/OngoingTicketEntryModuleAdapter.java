/*
 * Renders the ongoing-ticket entry module of the FAQ home list, claiming the Integer item 3.
 * convert finds the in-ticket widget in its layout and passes it to
 * FaqHomeModuleBinder.onBindOngoingTicket. It binds nothing when the binder is null.
 */
package net.garrimex.ui.adapter.faq.home;

import java.util.List;

import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.ui.widget.GarriMexFaqInTicketModule;
import net.garrimex.utils.ResResolver;

public class OngoingTicketEntryModuleAdapter implements ItemViewDelegate<Integer> {
    /**
     * May be null; convert then returns without looking up the widget.
     */
    private final FaqHomeModuleBinder moduleBinder;

    public OngoingTicketEntryModuleAdapter(FaqHomeModuleBinder moduleBinder) {
        this.moduleBinder = moduleBinder;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module_in_ticket");
    }

    @Override
    public boolean isForViewType(Integer item, int position) {
        // module type of the ongoing ticket entry module
        return item != null && item == 3;
    }

    @Override
    public void onDataSourceUpdated(List<Integer> data) {

    }

    @Override
    public void convert(ViewHolder holder, Integer integer, int position) {
        if (moduleBinder == null) {
            return;
        }
        GarriMexFaqInTicketModule module = holder.getView(ResResolver.getViewId("garrimex_in_ticket_module"));
        // The widget must exist under this ID in the ticket layout for the binder to receive it.
        moduleBinder.onBindOngoingTicket(module);
    }
}
