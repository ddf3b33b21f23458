package com.solsavio.packingchecklistfrgoog.model;

/**
 * A category waiting to be pasted (CM_TY 2).
 */
public class PasteableCategory extends Pasteable {
}
