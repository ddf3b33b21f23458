package com.solsavio.packingchecklistfrgoog.model;

/**
 * A list waiting to be pasted (CM_TY 1).
 */
public class PasteableList extends Pasteable {
}
