/*
 * Array-backed list of object references whose array is always exactly as long as the list, so
 * every insert or remove reallocates and copies. Searches compare by reference, and get casts each
 * item to BaseState.
 */
package app.platform;

import app.base.BaseState;
import app.base.GameContext;

public class ObjectList extends GameContext
{
    public ObjectList(){
        this.items=new Object[0];
    }

    public ObjectList(int count){
        this.items=new Object[count];
    }

    public Object[] items;

    public void clear(){
        this.items=new Object[0];
    }

    /**
     * Opens v null slots at index m when v is positive, or closes -v slots starting at m when v is
     * negative; e.g. [A,B,C] with m 1 and v -1 becomes [A,C], and with m 1 and v 2 becomes
     * [A,null,null,B,C].
     */
    public final void resize(int m,int v){
        Object[] n=new Object[this.items.length+v];
        System.arraycopy(this.items,0,n,0,m);
        if(v>0){
            System.arraycopy(this.items,m,n,m+v,this.items.length-m);
        }
        else{
            System.arraycopy(this.items,m-v,n,m,this.items.length+v-m);
        }
        this.items=n;
    }

    public final void add(BaseState state){
        this.resize(this.items.length,1);
        this.items[this.items.length-1]=state;
    }

    public final int indexOf(BaseState state){
        for(int i=0;i<this.items.length;i++){
            if(this.items[i]==state){
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes only the first identical reference; does nothing when it is absent.
     */
    public final void remove(BaseState state){
        int i=this.indexOf(state);
        if(i>=0){
            this.resize(i,-1);
        }
    }

    public final void setAt(int i, BaseState state){
        this.items[i]=state;
    }

    public final void removeAt(int i){
        this.resize(i,-1);
    }

    public final int size(){
        return this.items.length;
    }

    public final void insert(int i,BaseState o){
        this.resize(i,1);
        this.items[i]=o;
    }

    public BaseState get(int index){
        return((BaseState)(this.items[index]));
    }

    /**
     * Grows by appending nulls, or shrinks by cutting the tail.
     */
    public final void setSize(int sz){
        if(this.items.length<sz){
            this.resize(this.items.length,sz-this.items.length);
        }else if(this.items.length>sz){
            this.resize(sz,sz-this.items.length);
        }
    }

    /**
     * Opens a gap at a, then copies o's references into it, so insertAll(size(), o) appends.
     */
    public final void insertAll(int a, ObjectList o){
        this.resize(a, o.items.length);
        System.arraycopy(o.items, 0, this.items, a, o.items.length);
    }

    public final void addAll(ObjectList o){
        this.insertAll(this.items.length, o);
    }

    public final void swap(int a, int b){
        Object x=this.items[a];
        this.items[a]=this.items[b];
        this.items[b]=x;
    }
}
