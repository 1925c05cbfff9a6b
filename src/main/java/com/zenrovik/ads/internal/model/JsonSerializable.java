/*
 * Lets a model produce its JSON form; EcpmData and Ecpm return JSONObjects.
 */
package com.zenrovik.ads.internal.model;

public interface JsonSerializable {
    Object toJson() throws Exception;
}
