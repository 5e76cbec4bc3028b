/*
 * Declares six information queries for pages, lists or details, each taking JSON text or a URL and
 * returning an int.
 */
package com.galrero.h5browser.engine.interfaces.info;

public interface INFOInterface {

    int infoQueryListWithJson(String json);

    int infoQueryListWithJsonRe(String json);

    int infoQueryDetailWithJson(String json);

    int infoQueryListWithUrl(String url);

    int infoQueryListWithUrlRe(String url);

    int infoQueryDetailWithUrl(String url);
}
