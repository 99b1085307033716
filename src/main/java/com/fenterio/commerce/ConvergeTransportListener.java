/*
 * Receives transport callbacks for Converge requests and turns each finished request into one
 * report to the transaction-processing listener: transactionDidComplete with an outcome, or
 * transactionDidFail with an error. requestDone is the hub. requestCancelled and requestNotIssued
 * mark the request failed and send it back through requestDone. Error-free responses go to
 * handleResponse, which picks an outcome builder by request class and transaction type, while
 * errors go to handleFailedResponse. The transaction, tender, reader attributes and currency given
 * at construction are shared by every callback, and transportRetryAllowed lets a signature upload
 * be resent at most once after a transport communication failure.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLAccountType;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.logging.CommerceLogger;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type parameter is TransportRequest, so any request type can arrive here and requestDone
 * sorts them itself by instanceof checks.
 */
class ConvergeTransportListener extends TransportRequestListener<TransportRequest> {
	/**
     * This is the slf4j Logger for Commerce SDK
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ConvergeTransportListener.class);

    /**
     * Wraps the slf4j LOGGER and is used only for the info line written when a request already
     * carries its own transaction outcome.
     */
    private static final CommerceLogger commerceLogger =
        CommerceLogger.getLogger(LOGGER, ConvergeTransportListener.class.getName());
    
    /**
     * Told when a response arrives, asked to build outcomes for errors, and asked to resume the
     * transaction after a DCC decision.
     */
    private final TipAdjustTransactionProcessor processor;
	/**
	 * Completion paths call this without a null check, so it must be non-null whenever a request
	 * can finish; failTransaction alone tolerates null.
	 */
	public ECLTransactionProcessingListener listener;

	private final ECLTransactionInterface transaction;
	private final ECLTenderInterface tender;
	private final ECLCardReaderAttributes cardReaderAttributes;
	protected ECLCurrencyCode currencyCode;
	private final Transport transport;
	/**
	 * Starts true and is cleared on the first signature failure, whether or not that failure leads
	 * to a resend, so a signature request is resent at most once per listener.
	 */
	private boolean transportRetryAllowed;

	public ConvergeTransportListener(TipAdjustTransactionProcessor processorParam, ECLTransactionProcessingListener listenerParam, ECLTransactionInterface transactionParam, ECLTenderInterface tenderParam, ECLCardReaderAttributes readerAttributes, ECLCurrencyCode currencyCode, Transport transport) {
		this.processor = processorParam;
		this.tender = tenderParam;
		this.transaction = transactionParam;
		this.listener = listenerParam;
		this.currencyCode = currencyCode;
		this.transport = transport;
		this.transportRetryAllowed = true;
		this.cardReaderAttributes = readerAttributes;
	}

	/**
	 * Reports the outcome for the transaction and tender fixed at construction; unlike
	 * failTransaction there is no null check on listener.
	 */
	protected void completeTransaction(ECLTransactionOutcome outcome) {
		listener.transactionDidComplete(transaction, tender, outcome);
	}
	
	/**
	 * Chooses the failure path by request class: a failed reversal still completes, with the
	 * reverse result applied to the original EMV outcome and the error attached; a failed
	 * signature upload may be resent; anything else asks the processor for an error outcome and
	 * falls back to transactionDidFail when it gets null.
	 */
	private void handleFailedResponse(ConvergeRequestBase request) {
	    if (request instanceof EmvReversalRequest) {
            EmvReversalRequest reverseRequest = (EmvReversalRequest) request;
            ECLEmvCardTransactionOutcome outcome =
                ConvergeResponseMapper.applyReverseResult(reverseRequest.getOriginalOutcome(), reverseRequest.response);
            // The error is set and reverseFinished called before completion, the same order as the
            // successful reversal path in handleResponse.
            outcome.setReversalError(request.getError());
            outcome.reverseFinished();
            completeTransaction(outcome);
        } else if (request instanceof SignatureRequest) {
            SignatureRequest signatureRequest = (SignatureRequest) request;
            handleSignatureFailure(signatureRequest);
        } else {
            ECLTransactionOutcome outcome = processor.createOutcomeForError(request.getError(), transaction, tender, cardReaderAttributes);
            if (outcome == null) {
                failTransaction(request.getError());
            } else {
                completeTransaction(outcome);
            }
        }
	}

	/**
	 * transactionDidFail takes a list, so the single error is wrapped in an immutable one-element
	 * list.
	 */
	private void failTransaction(ECCError error) {
		if (listener != null) {
			listener.transactionDidFail(transaction, tender, Collections.singletonList(error));
		}
	}

	/**
	 * Worked case: a first failure with code ECLTransportCommunicationFailure keeps the flag true,
	 * which is then cleared and the request resent; if that resend fails too, the flag is already
	 * false and the original outcome completes with the signature error. Any other error, or one
	 * that is not an ECLCommerceError, clears the flag at once, so no resend happens.
	 */
	private void handleSignatureFailure(SignatureRequest request) {
		if (transportRetryAllowed) {
			ECCError error = request.getError();
			if (!(error instanceof ECLCommerceError) ||
					((ECLCommerceError)error).getCode() != ECLCommerceError.Codes.ECLTransportCommunicationFailure) {
				transportRetryAllowed = false;
			}
		}
		if (transportRetryAllowed) {
			transportRetryAllowed = false;
			sendSignatureRequest(request);
		} else {
			ECLTransactionOutcome outcome = request.getOriginalOutcome();
			outcome.setSignatureError(request.getError());
			// signatureSent is set true on this failure path as well, so the outcome carries both
			// the flag and the error.
			outcome.setSignatureSent(true);
			listener.transactionDidComplete(transaction, tender, outcome);
		}
	}

	/**
	 * Any Converge request that carries a response notifies the processor first, even when it also
	 * has an error. The order of the instanceof checks then decides which handler a request
	 * matching several of them reaches, with EmvUpdateRequest tested first.
	 */
	@Override
	public void requestDone(TransportRequest request) {
	    if (request instanceof ConvergeRequestBase) {
            if (((ConvergeRequestBase) request).getResponse() != null) {
                processor.responseReceived();
            }
        }

		if (request instanceof EmvUpdateRequest) {
			handleUpdateResponse((EmvUpdateRequest)request);
		} else if (request instanceof ConvergeTransactionRequest) {
		    ConvergeTransactionRequest vmRequest = (ConvergeTransactionRequest)request;
			if (vmRequest.getError() != null) {
			    handleFailedResponse(vmRequest);
			} else {
				handleResponse(vmRequest);
			}
		} else if (request instanceof ConvergeRequestBase) {
            ConvergeRequestBase vmRequest = (ConvergeRequestBase)request;
            if (vmRequest.getError() != null) {
                handleFailedResponse(vmRequest);
            } else {
                handleResponse(vmRequest);
            }
		} else {
			// A request outside the Converge types reports its own error, or
			// ECLTransactionResponseWrongRecipient when it has none.
			ECCError error = request.error;
			if (error == null) {
				error = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseWrongRecipient);
			}
			failTransaction(error);
		}
	}

	/**
	 * Always completes, never fails: an error is stored as the update error, and when the update
	 * carried a signature image the same error, possibly null, is also stored as the signature
	 * error.
	 */
	protected void handleUpdateResponse(EmvUpdateRequest updateRequest) {
		ECLEmvCardTransactionOutcome outcome = updateRequest.getOutcome();
		ECCError error = updateRequest.getError();
		if (error != null) {
			outcome.setUpdateTransactionError(error);
		}
		if (updateRequest.ssl_signature_image != null) {
			outcome.setSignatureSent(true);
			outcome.setSignatureError(error);
		}
		outcome.updateFinished();
		completeTransaction(outcome);
	}

	/**
	 * Sorts by request class, then by transaction type, into three builder families: EMV chip
	 * types, EMV swipe types that need mag-stripe data from the tender, and the remaining card
	 * types that derive entry and card type from the tender. When a request already holds an
	 * outcome, that outcome is used and only a log line is written. Reversals and signature types
	 * are handled after the class list, and anything else fails with
	 * ECLTransactionResponseWrongRecipient.
	 */
	protected void handleResponse(ConvergeRequestBase vmRequest) {
	    if (vmRequest instanceof ConvergeMagStripeCardTransactionRequest ||
	            vmRequest instanceof EmvCardTransactionRequest ||
	            vmRequest instanceof  TokenRequest ||
	            vmRequest instanceof VoidTransactionRequest ||
	            vmRequest instanceof CompletionTransactionRequest ||
	            vmRequest instanceof TipAdjustRequest ||
	            vmRequest instanceof FundingTransactionRequest ||
                vmRequest instanceof DccCompletionRequest ||
                isManualKeyedRequest(vmRequest))
        {
			if (vmRequest.transactionType == ConvergeApiTransactionType.SALE_EMVCARD ||
					vmRequest.transactionType == ConvergeApiTransactionType.PREAUTH_EMVCARD ||
					vmRequest.transactionType == ConvergeApiTransactionType.REFUND_DEBIT_EMV_CHIP ||
                    vmRequest.transactionType == ConvergeApiTransactionType.REFUND_EMV_CHIP ||
                    vmRequest.transactionType == ConvergeApiTransactionType.CASH_ADVANCE_EMVCARD ||
                    vmRequest.transactionType == ConvergeApiTransactionType.MONEY_TRANSFER_OCT_EMVCARD) {
				// The cast requires the request to be a ConvergeTransactionRequest, which the
				// chip-type branch relies on rather than checks.
				ConvergeTransactionRequest convergeTransactionRequest = (ConvergeTransactionRequest)vmRequest;
				ECLTransactionOutcome transactionOutcome = convergeTransactionRequest.getTransactionOutcome();
				if (transactionOutcome == null) {
					transactionOutcome = ECLConvergeExtension.Instance.getConvergeFactory()
						.createECLEmvCardTransactionOutcome(convergeTransactionRequest, currencyCode);
				} else {
					commerceLogger.info("ConvergeTransportListener::processResponse transaction outcome not from response");
				}
				completeTransaction(transactionOutcome);
			} else if (vmRequest.transactionType == ConvergeApiTransactionType.SALE_EMV_SWIPE ||
						vmRequest.transactionType == ConvergeApiTransactionType.PREAUTH_EMV_SWIPE ||
                        vmRequest.transactionType == ConvergeApiTransactionType.CASH_ADVANCE_EMV_SWIPE) {
				// A swipe-type request that is not a MagStripeCardRequest is reported as wrong
				// recipient instead of completing.
				if (vmRequest instanceof MagStripeCardRequest) {
					// The tender is cast to CardTender without a check, and its mag-stripe data
					// supplies the entry source, card type and account type for the outcome.
					CardTender readCardTender = (CardTender) tender;
					ECLMagStripeCardData magCardData = readCardTender.getMagStripeCardData();
					ConvergeTransactionRequest convergeTransactionRequest = (ConvergeTransactionRequest)vmRequest;
					ECLTransactionOutcome transactionOutcome = convergeTransactionRequest.getTransactionOutcome();
					if (transactionOutcome == null) {
						transactionOutcome = ECLConvergeExtension.Instance.getConvergeFactory()
							.createECLCardTransactionOutcome(convergeTransactionRequest,
								magCardData.getSource(),
								magCardData.getCardType(),
								magCardData.getAccountType(),
								((MagStripeCardRequest)vmRequest).isIccFallback(),
								currencyCode);
					} else {
						commerceLogger.info("ConvergeTransportListener::processResponse transaction outcome not from response");
					}
					completeTransaction(transactionOutcome);
				} else {
					failTransaction(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseWrongRecipient));
				}
			} else if(vmRequest.transactionType == ConvergeApiTransactionType.SALE_CREDITCARD ||
					vmRequest.transactionType == ConvergeApiTransactionType.SALE_DEBITCARD ||
					vmRequest.transactionType == ConvergeApiTransactionType.STANDALONE_REFUND_CREDITCARD ||
					vmRequest.transactionType == ConvergeApiTransactionType.LINKED_REFUND_CREDITCARD ||
					vmRequest.transactionType == ConvergeApiTransactionType.SALE_CREDITCARD_FORCE ||
					vmRequest.transactionType == ConvergeApiTransactionType.LINKED_REFUND_DEBITCARD ||
					vmRequest.transactionType == ConvergeApiTransactionType.STANDALONE_REFUND_GIFTCARD ||
					vmRequest.transactionType == ConvergeApiTransactionType.VOID_CREDITCARD||
					vmRequest.transactionType == ConvergeApiTransactionType.PREAUTH_COMPLETE ||
					vmRequest.transactionType == ConvergeApiTransactionType.PREAUTH_DELETE ||
				    vmRequest.transactionType == ConvergeApiTransactionType.PREAUTH_CREDITCARD ||
				    vmRequest.transactionType == ConvergeApiTransactionType.TIP_ADJUST ||
					vmRequest.transactionType == ConvergeApiTransactionType.BALANCEINQUIRY_DEBITCARD ||
					vmRequest.transactionType == ConvergeApiTransactionType.CASH_BENEFIT_PURCHASE ||
					vmRequest.transactionType == ConvergeApiTransactionType.FOOD_STAMP_PURCHASE ||
					vmRequest.transactionType == ConvergeApiTransactionType.CASH_BENEFIT_BALANCE_INQUIRY ||
					vmRequest.transactionType == ConvergeApiTransactionType.FOOD_STAMP_BALANCE_INQUIRY ||
					vmRequest.transactionType == ConvergeApiTransactionType.LINKED_REFUND_FOOD_STAMP ||
                    vmRequest.transactionType == ConvergeApiTransactionType.MONEY_TRANSFER_OCT_CREDITCARD ||
                    vmRequest.transactionType == ConvergeApiTransactionType.COMPLETE_DCC) {
                ConvergeTransactionRequest convergeTransactionRequest = (ConvergeTransactionRequest) vmRequest;
                
                // A DCC intermediate response pauses the transaction: nothing completes here, and
                // the flow resumes through the callback set up in handleDccIntermediate.
                if (handleDccIntermediate(convergeTransactionRequest)) {
                    return;
                }
                
                // UNKNOWN stays for every field the tender branches below don't set; for example a
                // debit tender sets only the card type to DEBIT and leaves entry and account type
                // UNKNOWN.
                ECLCardEntryType entryType = ECLCardEntryType.UNKNOWN;
                ECLAccountType debitAccountType = ECLAccountType.UNKNOWN;
                ECLCardType cardType = ECLCardType.UNKNOWN;
				
				// Branches are tried in order, so a tokenized card is reported as TOKEN even if it
				// also has mag-stripe data. Only when none matches is the entry type taken from
				// the request itself.
				if (tender.isTokenizedCard()) {
					entryType = ECLCardEntryType.TOKEN;
				} else if (tender instanceof CardTender && tender.hasMagStripeData()) {
					CardTender readCardTender = (CardTender)tender;
					ECLMagStripeCardData magCardData=readCardTender.getMagStripeCardData();
                    debitAccountType = magCardData.getAccountType();
					cardType = magCardData.getCardType();
					entryType = magCardData.getSource();
				} else if (tender instanceof CardTender && ((CardTender) tender).hasManualKeyedCardData() ) {
				    // Manually keyed card data is always reported as CREDIT, whatever the card
				    // actually is.
				    cardType = ECLCardType.CREDIT;
				    entryType = ECLCardEntryType.MANUALLY_ENTERED;
				} else if (tender.isDebitCard()) {
					cardType = ECLCardType.DEBIT;
				} else if (tender.isCreditCard()) {
					cardType = ECLCardType.CREDIT;
				}else{
					entryType = convergeTransactionRequest.getCardEntryType();
				}
				
				ECLTransactionOutcome transactionOutcome = convergeTransactionRequest.getTransactionOutcome();
				if (transactionOutcome == null) {
					// Passes false where the swipe path passes the request's ICC fallback flag.
					transactionOutcome = ECLConvergeExtension.Instance
						.getConvergeFactory().createECLCardTransactionOutcome(convergeTransactionRequest, entryType, cardType,debitAccountType,false,currencyCode);
				} else {
					commerceLogger.info("ConvergeTransportListener::processResponse transaction outcome not from response");
				}
				completeTransaction(transactionOutcome);
			}else{
			    // Types outside all three lists use a funding-specific builder for
			    // FundingTransactionRequest and a generic card outcome builder otherwise. Both
			    // casts need a ConvergeTransactionRequest.
			    if(vmRequest instanceof FundingTransactionRequest) {
	                completeTransaction(ECLConvergeExtension.Instance.
	                    getConvergeFactory().createECLOctFundingTransactionOutcome((ConvergeTransactionRequest) vmRequest, currencyCode));
	            }else{
	                completeTransaction(ECLConvergeExtension.Instance.
	                        getConvergeFactory().createECLTransactionOutcomeWithCard((ConvergeTransactionRequest) vmRequest, currencyCode));
	            }
			}
		}  else if (vmRequest instanceof EmvReversalRequest) {
			// Unlike the failure path, no reversal error is set before reverseFinished.
			EmvReversalRequest reverseRequest = (EmvReversalRequest) vmRequest;
			ECLEmvCardTransactionOutcome outcome =
					ConvergeResponseMapper.applyReverseResult(reverseRequest.getOriginalOutcome(), reverseRequest.response);
			outcome.reverseFinished();
			completeTransaction(outcome);
		} else if (vmRequest.transactionType == ConvergeApiTransactionType.SIGNATURE) {
			// Matched by transaction type, not class, so the cast needs every SIGNATURE-type
			// request here to be a SignatureRequest.
			SignatureRequest signatureRequest = (SignatureRequest) vmRequest;
			ECLTransactionOutcome outcome = signatureRequest.getOriginalOutcome();
			outcome.setSignatureSent(true);
			completeTransaction(outcome);
		} else {
			failTransaction(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseWrongRecipient));
		}
	}
	
	/**
	 * Returns true whenever the response is a DCC intermediate, telling the caller to stop. The
	 * eligibility info is stored on the card tender and offered to the listener. The callback's
	 * decision, with null counted as REJECT, is stored on the tender before the processor
	 * continues. A non-card tender fails the transaction but still returns true.
	 */
	private boolean handleDccIntermediate(ConvergeTransactionRequest vmRequest) {
	    if (vmRequest.getIntermediateResponseType() == ConvergeIntermediateResponseType.DCC) {
	        if (tender instanceof CardTender) {
	            final CardTender cardTender = (CardTender)tender;
	            ECLDccEligibilityInfo dccEligibilityInfo = 
	                ConvergeResponseMapper.toDccEligibilityInfo(vmRequest.response, vmRequest);
	            cardTender.setDccEligibilityInfo(dccEligibilityInfo);
	            listener.requireDccDecision(transaction, tender, dccEligibilityInfo, new DccDecisionCallback() {
                    
                    @Override
                    public void setDccDecision(ECLTransactionInterface transaction, ECLTenderInterface tender,
                            ECLDccEligibilityInfo eligibility, ECLDccDecision decision) {
                        ECLDccDecision finalDecision = decision;
                        if (finalDecision == null) {
                            // ask for dcc but indecisive equals 'no'
                            finalDecision = ECLDccDecision.REJECT;
                        }
                        cardTender.setDccDecision(finalDecision);
                        // The outer fields are used rather than the callback's arguments, so the
                        // transaction continued is always the one this listener was built for.
                        processor.prvContinueTransaction((Transaction)ConvergeTransportListener.this.transaction, (Tender)ConvergeTransportListener.this.tender, listener);
                    }
                });
	        } else {
	            failTransaction(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseWrongRecipient));
	        }
	        return true;
	    }
	    return false;
	}

	/**
	 * Converge requests are marked failed with ECLTransactionCanceled and routed through
	 * requestDone, so they take the same error paths as any failure. For example, a cancelled
	 * signature upload reaches handleSignatureFailure and, since the code is not a transport
	 * failure, completes without a resend.
	 */
	@Override
	public void requestCancelled(TransportRequest request) {
		ECLCommerceError cancelError = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled);
		if (request instanceof ConvergeRequestBase) {
            ConvergeRequestBase convergeRequest = (ConvergeRequestBase)request;
			convergeRequest.failed(cancelError);
			requestDone(convergeRequest);
		} else {
			failTransaction(cancelError);
		}
	}

	@Override
	public void requestNotIssued(TransportRequest request, ECCError error) {
		request.failed(error);
		requestDone(request);
	}

	/**
	 * Reissues the request with this listener as its callback, so the next result comes back
	 * through requestDone. If the transport refuses it, the outcome completes with
	 * ECLTransactionRequestBad; if issuing throws, it completes with
	 * ECLSignatureTransactionFailed. Either way the transaction completes rather than fails.
	 */
	protected void sendSignatureRequest(SignatureRequest request) {
		try {
			if (!transport.issueRequest(request, this)) {
				ECLTransactionOutcome outcome = request.getOriginalOutcome();
				outcome.setSignatureError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
				listener.transactionDidComplete(transaction, tender, outcome);
			}
		} catch (Exception e) {
			ECLTransactionOutcome outcome = request.getOriginalOutcome();
			outcome.setSignatureError(new ECLCommerceError(ECLCommerceError.Codes.ECLSignatureTransactionFailed));
			listener.transactionDidComplete(transaction, tender, outcome);
		}
	}

	/**
	 * Looks the class up by name through this class's loader without initializing it. A lookup
	 * that throws, such as ClassNotFoundException, gives false.
	 */
	private boolean isManualKeyedRequest(ConvergeRequestBase request) {
	    try {
	        Class<?> convergeManualKeyedCardTransactionRequestClass = Class.forName("com.fenterio.commerce.ConvergeManualKeyedCardTransactionRequest", false, this.getClass().getClassLoader());
	        if (convergeManualKeyedCardTransactionRequestClass == null) {
	            return false;
	        }
	        return convergeManualKeyedCardTransactionRequestClass.isInstance(request);
	    } catch (Exception e) {
	        return false;
	    }
	}
}
