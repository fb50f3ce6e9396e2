/*
 * A ValueViewModel typed to ItemInfo that adds no members of its own.
 */
package com.soldebex.pdf.dialog.iteminfo;

import com.soldebex.pdf.viewmodels.ValueViewModel;

public class ItemInfoList extends ValueViewModel<ItemInfo> {
}
