// Stand-in for the Baidu OCR Android SDK, which no registry serves: the result of a bank-card
// recognition. Written from the app's calls only.
package com.baidu.ocr.sdk.model;

public class BankCardResult {

    public enum BankCardType {
        Unknown,
        Debit,
        Credit
    }

    private final String bankCardNumber;
    private final String bankName;
    private final BankCardType bankCardType;

    public BankCardResult(String bankCardNumber, String bankName, BankCardType bankCardType) {
        this.bankCardNumber = bankCardNumber;
        this.bankName = bankName;
        this.bankCardType = bankCardType == null ? BankCardType.Unknown : bankCardType;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public BankCardType getBankCardType() {
        return bankCardType;
    }
}
