/*
 * Bus event holding the text of a REST call's response, with empty input replaced by a
 * placeholder.
 */
package com.app.fotogis.modules.bus.events;

public class RESTResponseEvent {

    public  String restResponse;


    /**
     * Constructor
     *
     * @param restResponse rest response to api call
     */
    public RESTResponseEvent(String restResponse) {
        // Null or empty input becomes the text "Response null", so restResponse is never null or
        // empty.
        if (restResponse != null && !restResponse.equals("")) {
            this.restResponse = restResponse;
        } else {
            this.restResponse = "Response null";
        }

    }
}
