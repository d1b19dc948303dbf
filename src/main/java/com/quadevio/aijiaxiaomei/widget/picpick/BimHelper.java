/*
 * Lazily created singleton that holds one BimpHeiqi. Callers append picked image paths to it and
 * read its max and its path count through it. clearBimp drops both the holder and the singleton,
 * so the next getInstance call starts with fresh, empty lists.
 */
package com.quadevio.aijiaxiaomei.widget.picpick;

public class BimHelper {
    private static BimHelper instance;

    public static BimHelper getInstance(){
        if (instance == null){
            instance = new BimHelper();
        }
        return instance;
    }

    public void add_drr(String path){
        getBimp().drr.add(path);
    }

    public  void add_drrl(String path){
        getBimp().drrl.add(path);
    }

    public int getMax(){
        return getBimp().max;
    }

    public int getSize(){
        return getBimp().drr.size();
    }

    /**
     * Counts the drr list, the same list that getSize counts.
     */
    public int getBmpSize(){
        return getBimp().drr.size();
    }

    private  BimpHeiqi Bimp;
    public  BimpHeiqi getBimp() {
        if(Bimp ==null)
            Bimp = new BimpHeiqi();
        return Bimp;
    }

    public void setBimp(BimpHeiqi b){
        this.Bimp = b;
    }

    public void clearBimp(){

        if(Bimp!=null){
            Bimp = null;
        }
        instance = null;
        System.gc();

    }
}
