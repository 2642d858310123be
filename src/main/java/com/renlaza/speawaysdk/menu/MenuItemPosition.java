package com.renlaza.speawaysdk.menu;

/** Where a menu item sits, as written in the file ({@code row} defaults to 1, {@code slot} to 0). */
public record MenuItemPosition(int row, int slot) {
}
