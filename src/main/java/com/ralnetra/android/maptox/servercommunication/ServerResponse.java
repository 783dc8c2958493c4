/*
 * Declares an empty class with no fields or methods.
 */
package com.ralnetra.android.maptox.servercommunication;

public class ServerResponse {

}
