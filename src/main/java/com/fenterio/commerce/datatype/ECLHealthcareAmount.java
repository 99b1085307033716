/*
 * Holds six money parts of a healthcare purchase, fixed at construction and read back through
 * getters; it computes no total and checks nothing, so parts in different currencies are kept
 * exactly as given.
 */
package com.fenterio.commerce.datatype;

/**
 * The parts of a healthcare (HSA/FSA) purchase. Any part may be null.
 */
public class ECLHealthcareAmount {

    /**
     * Each part stays as passed; to total them, ECLMoneyUtil.add treats a null part as absent but
     * throws when two parts carry different valid currencies.
     */
    private final ECLMoney overTheCounterAmount;
    private final ECLMoney prescriptionAmount;
    private final ECLMoney clinicAmount;
    private final ECLMoney dentalAmount;
    private final ECLMoney visionAmount;
    private final ECLMoney transitAmount;

    public ECLHealthcareAmount(ECLMoney overTheCounterAmount, ECLMoney prescriptionAmount, ECLMoney clinicAmount,
            ECLMoney dentalAmount, ECLMoney visionAmount, ECLMoney transitAmount) {
        this.overTheCounterAmount = overTheCounterAmount;
        this.prescriptionAmount = prescriptionAmount;
        this.clinicAmount = clinicAmount;
        this.dentalAmount = dentalAmount;
        this.visionAmount = visionAmount;
        this.transitAmount = transitAmount;
    }

    public ECLMoney getOverTheCounterAmount() {
        return overTheCounterAmount;
    }

    public ECLMoney getPrescriptionAmount() {
        return prescriptionAmount;
    }

    public ECLMoney getClinicAmount() {
        return clinicAmount;
    }

    public ECLMoney getDentalAmount() {
        return dentalAmount;
    }

    public ECLMoney getVisionAmount() {
        return visionAmount;
    }

    public ECLMoney getTransitAmount() {
        return transitAmount;
    }
}
