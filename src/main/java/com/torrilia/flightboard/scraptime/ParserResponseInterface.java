/*
 * Callback with one method that receives a success message when parsing is done.
 */
package com.torrilia.flightboard.scraptime;

public interface ParserResponseInterface {

    void onParsingDone(String successMessage);
}
