// Stand-in for the Paper API type io.papermc.paper.dialog.DialogResponseView: the values a client submitted with a dialog action.
package io.papermc.paper.dialog;

public interface DialogResponseView {

    String getText(String key);

    Boolean getBoolean(String key);

    Float getFloat(String key);
}
