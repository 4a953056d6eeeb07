/*
 * Int array whose slots store each value as its complement XORed with a per-instance key. getValue
 * undoes both steps, since ~((~v ^ key) ^ key) is v. setValue also writes the plain value into
 * counts at the same index.
 */
package app.platform;

import app.base.GameContext;

public final class KeyedIntArray extends GameContext
{
    public KeyedIntArray(){
        this.key=13684;
        this.values=new int[0];
        this.counts=new IntList();
        // The key becomes the current time in seconds plus a fixed offset, replacing the initial
        // key.
        this.key=DateTime.currentSeconds()+12345;
    }

    private int key;

    public int[] values;

    private IntList counts;

    public final void add(int v){
        int length=this.values.length;
        this.values=IntList.resizeArray(this.values,length,1);
        this.counts.resize(length,1);
        this.setValue(this.values.length-1,v);
        this.counts.add(v);
    }

    public final int size(){
        return this.values.length;
    }

    public final int getValue(int index){
        return(~(this.values[index]^this.key));
    }

    public final void setValue(int index,int v){
        this.values[index]=(~v)^this.key;
        this.counts.values[index]=v;
    }

    public final void addToValue(int index,int v){
        this.setValue(index,this.getValue(index)+v);
    }

    /**
     * Resizes, then rewrites every slot as an encoded zero, so existing values are cleared as
     * well.
     */
    public final void setSize(int sz){
        if(this.values.length<sz){
            this.values=IntList.resizeArray(this.values,this.values.length,sz-this.values.length);
        }else if(this.values.length>sz){
            this.values=new int[sz];
        }
        this.counts.setSize(sz);
        for(int i=0;i<sz;i++){
            this.setValue(i,0);
        }
    }
}
