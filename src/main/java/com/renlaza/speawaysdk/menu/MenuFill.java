package com.renlaza.speawaysdk.menu;

import java.util.List;

/** The filler item of a menu and the rows and (0-based) slots it covers. */
public record MenuFill(String material, String name, List<Integer> rows, List<Integer> slots,
                       List<MenuAttribute> attributes) {
}
