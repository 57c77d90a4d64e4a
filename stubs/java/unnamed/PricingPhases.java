package unnamed;

import java.util.ArrayList;

/** Stand-in for Google Play Billing's list of a subscription offer's pricing phases, in order. */
public final class PricingPhases
{
	public final ArrayList<PricingPhase> phaseList = new ArrayList<PricingPhase>();
}
