/*
 * Empty class with no fields or methods; it holds no data.
 */
package com.pelneno.mobilereload.dashboard;

public class ProviderData {
}
