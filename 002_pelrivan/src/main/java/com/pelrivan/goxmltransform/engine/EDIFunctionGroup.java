/*
 * Holds one group of EDI transactions together with its header values: id, sender, receiver, date,
 * time, control number, agency and memo. It also keeps the GSElements and GEElements lists, which
 * are set after construction. Every getter returns the stored object itself, so changes a caller
 * makes to a returned list show up in the group.
 */
package com.pelrivan.goxmltransform.engine;

import java.util.ArrayList;
import java.util.List;

public class EDIFunctionGroup {
    List ediTransactions;
    String idCode;
    String senderCode;
    String receiverCode;
    String date;
    String time;
    String controlNumber;
    String agencyCode;
    String memo;
    List GSElements;
    List GEElements;

    /**
     * Only the transaction list is created here, empty; every header value and both element lists
     * stay null.
     */
    public EDIFunctionGroup() {
        this.ediTransactions = new ArrayList();
    }

    /**
     * Stores the given transaction list as is, including null, which is why getTransactionCount
     * checks for null.
     */
    public EDIFunctionGroup(String idCode, String senderCode,
                            String receiverCode, String date, String time,
                            String controlNumber, String agencyCode, String memo,
                            List ediTransactions) {
        this.idCode = idCode;
        this.senderCode = senderCode;
        this.receiverCode = receiverCode;
        this.date = date;
        this.time = time;
        this.controlNumber = controlNumber;
        this.agencyCode = agencyCode;
        this.memo = memo;
        this.ediTransactions = ediTransactions;
    }

    public List getGSElements(){
        return(this.GSElements );
    }

    public List getGEElements(){
        return(this.GEElements);
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void setGSElements(List elements){
        this.GSElements =  elements;
    }


        public void setGEElements(List elements){
            this.GEElements =  elements;
        }


        public List getEDITransactions(){
            return(this.ediTransactions);
        }

        public String getIdCode(){
            return(this.idCode);
        }
        public String getSenderCode(){
             return(this.senderCode);
        }
        public String getReceiverCode(){
             return(this.receiverCode);
        }

        public String getDate(){
            return(this.date);
        }
        public String getTime(){
             return(this.time);
        }
        public String getControlNumber(){
             return(this.controlNumber);
        }
        public String getAgencyCode(){
             return(this.agencyCode);
        }

        public String getMemo(){
             return(this.memo);
        }



        /**
         * Gives 0 when the transaction list is null, and otherwise its current size.
         */
        public int getTransactionCount(){
             int count = 0;
             if (this.ediTransactions !=null)
                 count = this.ediTransactions.size();
             return(count);
        }
}
