/*
 * Describes a sort choice by a type name and an integer value. `SortMode` implements it.
 */
package com.soldebex.pdf.dialog.sort;

public interface SortOption {

    String getType();

    int getValue();
}
