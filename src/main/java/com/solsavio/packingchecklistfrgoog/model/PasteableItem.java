package com.solsavio.packingchecklistfrgoog.model;

/**
 * A item waiting to be pasted (CM_TY 3).
 */
public class PasteableItem extends Pasteable {
}
