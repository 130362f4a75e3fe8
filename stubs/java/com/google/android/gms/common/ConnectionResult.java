// Stands in for Play services' ConnectionResult: why a connection failed; no resolution is offered here.
package com.google.android.gms.common;

public class ConnectionResult {
}
