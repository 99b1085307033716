/*
 * Search-criteria base whose constructor marks transaction id, card entry, first six digits, AVS,
 * CVS and from-date as optional and the remaining listed criteria as never available. It also sets
 * supportedFields to 0 and allFieldsBitMask to 31.
 */
package com.fenterio.commerce;

import java.util.ArrayList;
import java.util.List;

class SearchCriteriaDefaults extends SearchCriteriaBase {
	
	public SearchCriteriaDefaults() {
		super();
		mCardTypesAvailability = ECLCriteriaAvailability.NEVER;
		mBatchAvailability = ECLCriteriaAvailability.NEVER;
		mAuthorizationAvailability = ECLCriteriaAvailability.NEVER;
		mTransactionIdAvailability = ECLCriteriaAvailability.OPTIONAL;
		mTokenizedCardAvailability = ECLCriteriaAvailability.NEVER;
		mCardEntryAvailability = ECLCriteriaAvailability.OPTIONAL;
		mLast4DigitsOfCardAvailability = ECLCriteriaAvailability.NEVER;
		mFirst6DigitsOfCardAvailability = ECLCriteriaAvailability.OPTIONAL;
		mAvsAvailability = ECLCriteriaAvailability.OPTIONAL;
		mCvsAvailability = ECLCriteriaAvailability.OPTIONAL;
		mFromDateAvailability = ECLCriteriaAvailability.OPTIONAL;
		supportedFields = 0;
		allFieldsBitMask = 31;
	}
	
	@Override
	public List<ECLTransactionType> getTransactionTypesAvailable() {
		return new ArrayList<>();
	}
}
