/*
 * Stand-in for the PDF SDK (com.soldebex.*): a low-level PDF object. The first commit's listener
 * interfaces only pass it along, so it has no members.
 */
package com.soldebex.sdf;

public class Obj {
}
