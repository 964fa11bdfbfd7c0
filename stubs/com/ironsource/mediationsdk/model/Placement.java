// Stand-in for the IronSource SDK's placement of a rewarded video (an ad network service, not rebuilt here).
package com.ironsource.mediationsdk.model;

public class Placement {
}
