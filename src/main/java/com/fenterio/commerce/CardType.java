package com.fenterio.commerce;

/**
 * Each code equals its constant name, so toString matches name(). fromText ignores case, and null
 * or unknown text throws IllegalArgumentException.
 */
enum CardType {
    CREDITCARD("CREDITCARD"),
	GIFTCARD("GIFTCARD"),
	CASH("CASH"),
	DEBITCARD("DEBITCARD"),
	FOODSTAMP("FOODSTAMP"),
	CASHBENEFIT("CASHBENEFIT"),
	ELECTRONICCHECK("ELECTRONICCHECK");
	
	private final String cardTypeCode;
	
	  private CardType(String text)
	  {
	      this.cardTypeCode = text;
	  }

	  @Override
	  public String toString()
	  {
	      return this.cardTypeCode;
	  }
	  
	  /**
	   * Translates the string to an enum value.
	   * 
	   * @param text
	   * @return CardType from text
	   * @throws IllegalArgumentException if not valid value
	   */
	  public static CardType fromText(String text) throws IllegalArgumentException {
		  
		  if (text != null) {
		  
		      for (CardType cardType : CardType.values()) {
		          if (text.equalsIgnoreCase(cardType.cardTypeCode)) {
		              return cardType;
		          }
		      }
		  }
	      
	      throw new IllegalArgumentException("No ConvergeCardType constant with text " + text + " found");
	  }
	
}
