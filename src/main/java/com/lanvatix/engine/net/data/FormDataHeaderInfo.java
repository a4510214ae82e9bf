package com.lanvatix.engine.net.data;

/**
 * Header of a form-data transaction; it carries no fields yet.
 */
public class FormDataHeaderInfo {
}
