package com.renlaza.speawaysdk.gui;

import com.renlaza.speawaysdk.dialog.DialogFactory;
import com.renlaza.speawaysdk.gui.impl.TriumphGuiFactory;

import org.bukkit.plugin.java.JavaPlugin;

/** A consumer plugin that takes the SDK's dialog and chest-menu factories when it enables. */
public class UiTestPlugin extends JavaPlugin {

    public DialogFactory dialogs;
    public GuiFactory guis;

    @Override
    public void onEnable() {
        dialogs = DialogFactory.create(getLogger(), this);
        guis = new TriumphGuiFactory();
    }
}
