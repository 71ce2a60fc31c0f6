/*
 * Holds one request's six text values in public fields, filled by the constructor and read
 * directly by the list adapter when a row is bound.
 */
package com.evnelin.yourtaxi.adapters;

public class Request {
    public String timestamp;
    public String vcat;
    public String amount;
    public String phone;
    public String from;
    public String to;



    public Request(String timestamp,String vcat,String amount,String phone,String from,String to){
        this.timestamp = timestamp;
        this.vcat = vcat;
        this.amount = amount;
        this.phone = phone;
        this.from = from;
        this.to = to;


    }


}
