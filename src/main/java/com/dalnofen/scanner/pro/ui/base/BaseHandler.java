package com.dalnofen.scanner.pro.ui.base;

/**
 * Marker for the handlers that screens hand to their view models.
 */
public interface BaseHandler {
}
