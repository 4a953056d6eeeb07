/*
 * Reference-counted cache of sprite Pictures, kept in sprites sorted by slot, where slot is
 * packageId shifted left 16 bits OR frame. useCounts holds one count per sprite at the same index.
 * getSprite binary-searches for the slot; on a miss it builds the sprite from the package header
 * held in currentPackage, loading that package first when it differs, and inserts the sprite at
 * its sorted place. releaseSprite finds the slot the same way, lowers its count and removes the
 * sprite at zero. Textures are shared through textureCache.
 */
package app.platform;

import app.base.GameContext;
import app.text.Block;
import app.text.Header;
import app.text.PackLoader;
import app.text.SpriteMap;

public final class SpriteCache extends GameContext
{
    public SpriteCache(){
        this.sprites=new ObjectList();
        this.useCounts=new ShortBuffer();
        this.textureCache=new SpriteMap();
    }
    /**
     * Only one package's loaded header is kept; a request for a frame from another package
     * replaces it.
     */
    static Header currentPackage;

    public static void clearCurrent()
    {
        SpriteCache.currentPackage=null;
    }

    /**
     * Called between the steps of a long load on the game thread. While the loading screen shows,
     * it asks the GL thread for a frame, then yields so that frame can be drawn.
     */
    public static void yieldLoading()
    {
        if(LoadingScreen.isLoading()&&GameContext.contextRef!=null&&GameContext.contextRef.get()!=null){
            getGameContext().requestFrame();
        }
        Thread.yield();
    }

    public ObjectList sprites;
    public ShortBuffer useCounts;
    public SpriteMap textureCache;

    /**
     * Takes the combined slot value; does nothing when the slot lies outside the cached range or
     * is not found.
     */
    public final void releaseSprite(int index){
        if(this.sprites.items.length>0){
            int lo=0;
            int hi=this.sprites.items.length-1;
            int l=0;
            do{
                if(lo<=hi){
                    l=((Picture)this.sprites.items[lo]).slot;
                }else{
                    lo=0;
                    break;
                }
                int h=((Picture)this.sprites.items[hi]).slot;
                // Each pass checks both ends, then halves the range around its midpoint; adjacent
                // ends with no match mean the slot is not cached.
                if(index>=l&&index<=h){
                    if(l==index){
                        break;
                    }
                    if(h==index){
                        lo=hi;
                        break;
                    }
                    if(lo+1==hi){
                        return;
                    }
                    int m=lo+hi>>1;
                    l=((Picture)this.sprites.items[m]).slot;
                    if(index<l){
                        hi=m;
                    }
                    else if(index>l){
                        lo=m;
                    }else{
                        lo=m;
                        break;
                    }
                }else{
                    return;
                }
            }while(true);
            // When the count reaches zero, the sprite, its count and its textureCache entry are
            // removed together, which keeps useCounts aligned with sprites.
            this.useCounts.data[lo]--;
            if(this.useCounts.data[lo]<=0){
                this.sprites.resize(lo,-1);
                this.useCounts.insertGap(lo,-1);
                this.textureCache.remove(index);
            }
        }
    }

    /**
     * Returns the cached sprite and adds a reference when retainReference is set; a newly built
     * sprite starts at count 1 either way. Returns null if loading fails. Frames must fit in 16
     * bits so slots stay distinct; e.g. package 3, frame 5 gives slot 196613.
     */
    public final Picture getSprite(int packageId,int frame,boolean retainReference)
    {
        int s=(packageId<<16)|frame;
        int lo=0;
        int hi=this.sprites.items.length-1;
        int l=0;
        // binary search by slot; on a miss, hi ends up as the insertion index
        do{
            if(lo<=hi){
                l=((Picture)this.sprites.items[lo]).slot;
            }else{
                // Empty list: the new sprite goes at index 0.
                hi=0;
                break;
            }
            int h=((Picture)this.sprites.items[hi]).slot;
            // Below the range the insertion point is lo, above it is hi+1, and inside with lo and
            // hi adjacent it is hi; e.g. slots [10,20] and s 15 insert at 1.
            if(s<l){
                hi=lo;
                break;
            }else{
                if(s>h){
                    hi++;
                    break;
                }else{
                    if(l==s){
                        if(retainReference){
                            this.useCounts.data[lo]++;
                        }
                        return (Picture)this.sprites.items[lo];
                    }
                    if(h==s){
                        if(retainReference){
                            this.useCounts.data[hi]++;
                        }
                        return (Picture)this.sprites.items[hi];
                    }
                    if(lo+1==hi){
                        break;
                    }else{
                        int m=lo+hi>>1;
                        l=((Picture)this.sprites.items[m]).slot;
                        if(s<l){
                            hi=m;
                            continue;
                        }else{
                            if(s>l){
                                lo=m;
                                continue;
                            }else{
                                if(retainReference){
                                    this.useCounts.data[m]++;
                                }
                                return (Picture)this.sprites.items[m];
                            }
                        }
                    }
                }
            }
        }while(true);
        Picture p=null;
        try{
            if(SpriteCache.currentPackage==null||SpriteCache.currentPackage.packageId!=packageId){
                SpriteCache.currentPackage=new Header();
                SpriteCache.currentPackage.packageId=packageId;
                System.out.println("loadingPackage:"+packageId);
                SpriteCache.currentPackage.loader=new PackLoader();
                ObjectList t=new ObjectList();
                SpriteCache.currentPackage.loader.load(packageId);
                {
                    int i=0;
                    // One texture name per block of the package, pak<id>_tex<i>.png, numbered by
                    // block.
                    while(i<SpriteCache.currentPackage.loader.blockCount){
                        t.add(new Text(new StringBuilder("pak").append(packageId).append("_tex").append(i).append(".png").toString()));
                        i++;
                    }
                }
                {
                   int i=0;
                   while(i<SpriteCache.currentPackage.loader.blocks.items.length){
                       Block b=((Block)(SpriteCache.currentPackage.loader.blocks.get(i)));
                       // Each block is prepared and linked to its texture name by textureIndex
                       // before any frame is built.
                       b.prepare();
                       b.textureName=((Text)(t.get(b.textureIndex)));
                       i++;
                   }
                }
            }
            // A texture already in textureCache is reused; otherwise it is loaded by the block's
            // texture name.
            Picture i=this.textureCache.get(packageId,frame);
            PackLoader k=SpriteCache.currentPackage.loader;
            Picture sprite=new Picture();
            sprite.mode=1;
            // The frame number indexes the package's blocks directly.
            sprite.sourcePicture=((Block)(k.blocks.get(frame)));
            sprite.slot=((packageId<<16)|frame);
            sprite.pending=sprite.sourcePicture.pending;
            sprite.loaded=true;
            if(i!=null){
                sprite.sourcePicture.picture=i;
            }else{
                sprite.sourcePicture.picture=Picture.loadPicture(sprite.sourcePicture.textureName);
                i=sprite.sourcePicture.picture;
            }
            sprite.density=sprite.sourcePicture.picture.density;
            this.textureCache.put(packageId,frame,i);
            p=sprite;
        }catch(Exception e){
            p=null;
            // A failed load caches nothing, so the next request loads the package again.
            SpriteCache.currentPackage=null;
            return p;
        }
        // Only a successful build reaches this point; the sprite and its count go in at the same
        // index hi.
        this.sprites.insert(hi,p);
        this.useCounts.insertGap(hi,1);
        this.useCounts.data[hi]=1;
        return p;
    }
}
