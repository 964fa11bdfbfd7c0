// Stand-in for an AppLovin MAX reward (an ad service, not rebuilt here); the project only checks it is there.
package com.applovin.mediation;

public class MaxReward {
}
