// Stand-in for the Paper API type io.papermc.paper.registry.data.dialog.action.DialogActionCallback: server-side code run when a button is clicked.
package io.papermc.paper.registry.data.dialog.action;

import io.papermc.paper.dialog.DialogResponseView;
import net.kyori.adventure.audience.Audience;

@FunctionalInterface
public interface DialogActionCallback {

    void accept(DialogResponseView response, Audience audience);
}
