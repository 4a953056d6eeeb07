/*
 * Growable list of ints backed by an array that is exactly as long as the list; every change
 * reallocates through resizeArray, which KeyedIntArray also uses.
 */
package app.platform;

import app.base.GameContext;

public final class IntList extends GameContext
{
    public IntList(){
        this.values=new int[0];
    }

    public IntList(int count){
        this.values=new int[count];
    }

    /**
     * Returns a copy with delta zero slots opened at index, or with -delta elements removed
     * starting at index; e.g. [1,2,3] with index 1 and delta -1 gives [1,3], and with delta 2
     * gives [1,0,0,2,3].
     */
    static int[] resizeArray(int[] array,int index,int delta){
        int[] n=new int[array.length+delta];
        System.arraycopy(array,0,n,0,index);
        if(delta>0){
            System.arraycopy(array,index,n,index+delta,array.length-index);
        }else{
            System.arraycopy(array,index-delta,n,index,array.length+delta-index);
        }
        return n;
    }

    public int[] values;

    public final void resize(int idx,int v){
        this.values=IntList.resizeArray(this.values,idx,v);
    }

    public final int size(){
        return this.values.length;
    }

    public final void removeAt(int i){
        this.resize(i,-1);
    }

    public final void add(int v){
        this.resize(this.values.length,1);
        this.values[this.values.length-1]=v;
    }

    public final void setValue(int index,int v){
        this.values[index]=v;
    }

    public final int get(int i){
        return this.values[i];
    }

    /**
     * New tail slots are zero; shrinking drops elements from the end.
     */
    public final void setSize(int sz){
        if(this.values.length<sz){
            this.resize(this.values.length,sz-this.values.length);
        }else if(this.values.length>sz){
            this.resize(sz,sz-this.values.length);
        }
    }

    public final void clear(){
        this.values=new int[0];
    }

    public final int indexOf(int v){
        for(int i=0;i<this.values.length;i++){
            if(this.values[i]==v){
                return i;
            }
        }
        return -1;
    }

    /**
     * Grows this array by the other list's length, then copies the other list's values into the
     * new tail.
     */
    public final void appendAll(IntList list){
        int a=this.values.length;
        this.resize(a,list.values.length);
        System.arraycopy(list.values,0,this.values,a,list.values.length);
    }
}
