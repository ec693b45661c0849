/*
 * Adds nothing to BaseHandler. MultipleImageToPdf implements it and PdfViewModel stores it.
 */
package com.dalnofen.scanner.pro.ui.pdf;

import com.dalnofen.scanner.pro.ui.base.BaseHandler;

public interface PdfHandler extends BaseHandler {
}
