/*
 * Relays an EMV key update to an ECLUpdateKeysListener. The transport's key request finishes in
 * requestDone. On success, the returned public keys and key date go to the card reader, which
 * reports progress, errors and completion back through the device callbacks. Transport
 * cancellation and non-issue become failed requests handled by the same handleKeysResponse path,
 * and every forward to the listener is skipped when it is null.
 */
package com.fenterio.commerce;

class KeysUpdateListener extends TransportRequestListener<EmvUpdateKeysRequest> implements ECLCardReaderUpdateKeysListener {
	private final ECLUpdateKeysListener listener;
	private final ECLCardReaderInterface cardReader;

	public KeysUpdateListener(ECLUpdateKeysListener listener, ECLCardReaderInterface cardReader) {
		this.listener = listener;
		this.cardReader = cardReader;

		// Creating the object already reports DEVICE_KEYS_UPDATE_STARTED to the listener.
		onKeysUpdateProgress(cardReader, ECLTransactionProgress.DEVICE_KEYS_UPDATE_STARTED);
	}

	/**
	 * COMPLETED progress is reported before updateKeysCompleted; keysResult is not passed on.
	 */
	public void onKeysUpdated(ECLCardReaderInterface cardReader, ECLCardReaderKeysResult keysResult) {
		if (listener != null) {
			listener.updateKeysProgress(ECLTransactionProgress.DEVICE_KEYS_UPDATE_COMPLETED);
			listener.updateKeysCompleted();
		}
	}
	
	public void onKeysUpdateFailed(ECLCardReaderInterface cardReader, ECCError error) {
		if (listener != null) {
			listener.updateKeysProgress(ECLTransactionProgress.DEVICE_KEYS_UPDATE_ABORTED);
			listener.updateKeysFailed(error);
		}
	}

	public void onKeysUpdateProgress(ECLCardReaderInterface cardReader, ECLTransactionProgress progress) {
		if (listener != null) {
			listener.updateKeysProgress(progress);
		}
	}

	@Override
	public void updateKeysPercentComplete(int percentComplete, ECLCardReaderUpdateOperation currentOperation) {
		if (listener != null) {
			listener.updateKeysPercentComplete(percentComplete, currentOperation);
		}
	}
	
	/**
	 * An error stops here with ABORTED progress and updateKeysFailed. Otherwise the reader gets
	 * this object as its callback, so the update continues through the deviceOperation methods.
	 */
	public void handleKeysResponse(EmvUpdateKeysRequest request) {
		if (request.getError() != null) {
			if (listener != null) {
				listener.updateKeysProgress(ECLTransactionProgress.DEVICE_KEYS_UPDATE_ABORTED);
				listener.updateKeysFailed(request.getError());
			}
		} else {
			// The cast requires an error-free request to carry a ConvergeEmvUpdateKeysResponse.
			ConvergeEmvUpdateKeysResponse response = (ConvergeEmvUpdateKeysResponse) request.getResponse();
			cardReader.updateKeys(this, response.getPublicKeys(), response.getKeyDate());
		}
	}

	/**
	 * Cancellation is treated as a failure with ECLTransactionCanceled, so the listener sees
	 * ABORTED and updateKeysFailed.
	 */
	public void cancelKeysRequest(EmvUpdateKeysRequest request) {
		ECCError cancelError = new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled);
		request.failed(cancelError);
		handleKeysResponse(request);
	}
	
	public void failKeysRequest(EmvUpdateKeysRequest request, ECCError error) {
		request.failed(error);
		handleKeysResponse(request);
	}

    @Override
    public void requestNotIssued(TransportRequest request, ECCError e) {
        failKeysRequest((EmvUpdateKeysRequest)request, e);
    }

    @Override
    public void requestCancelled(TransportRequest request) {
        cancelKeysRequest((EmvUpdateKeysRequest)request);
    }

    @Override
    public void requestDone(TransportRequest request) {
        handleKeysResponse((EmvUpdateKeysRequest)request);        
    }

    /**
     * The device callbacks cast to card reader and result types, so they must come only from a
     * card reader key update.
     */
    @Override
    public void deviceOperationProgress(ECLDeviceInterface device, ECLTransactionProgress progress) {
        onKeysUpdateProgress((ECLCardReaderInterface)device, progress);
    }

    @Override
    public void deviceOperationError(ECLDeviceInterface device, ECCError e) {
        onKeysUpdateFailed((ECLCardReaderInterface)device, e);        
    }

    @Override
    public void deviceOperationCompleted(ECLDeviceInterface device, Object result) {
        onKeysUpdated((ECLCardReaderInterface)device, (ECLCardReaderKeysResult)result);
    }
}
