// Stand-in for the AdColony SDK's start options (the project passes them empty).
package com.adcolony.sdk;

public class AdColonyAppOptions {
}
