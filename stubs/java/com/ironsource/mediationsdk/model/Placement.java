// Stands in for IronSource's Placement.
package com.ironsource.mediationsdk.model;

/**
 * Empty, unlike the SDK's Placement with its name and reward.
 */
public class Placement {
}
