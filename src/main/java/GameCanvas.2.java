import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable
{	
	
	private boolean RunFlag=true;
	private long startTime;
	private long lastTime;
	private int interval=45;
	private int state=0;
	private Actor[] actors;
	private byte floorNumber=8;
	private byte floorCount=5;
	private int gMode=1;
	private MusicPlayer player;
	private boolean canGetGold;
	private boolean canCheckHP;
	private boolean canDrawNon;
	private boolean stateFlag;
	private MusicPlayer player3,player4,player5;
	static int offsetX;
	static int offsetY;
	private int curIndex;
	private static int lineCount;
	private static String[] IMAGES={"/market.png",
									"/redmogu.png","/flor.png","/wudele.png","/gremogu.png","/baocun.png","/weizi.png"};
	private Image[] images=new Image[IMAGES.length];
	private boolean canRenew;
	private boolean canPause=false;
	private byte scale;
	private static int maxColor;
	private boolean payEnabled;
	private boolean dream;
	private boolean standart;
	private boolean tipEnabled;
	private String s_url;
	private String s_m3g5;
	private String openText;
	private String dazhaoText;
	private String lifeText;
	private String zhangdaText;
	private String zhangda2Text;
	private String baocunText;
	private String infoText;
	private String statusText;
	private String creditsText;
	private int width;
	private int height;
	private Button b_open;
	private Button b_dazhao;
	private Button b_life;
	private Button b_zhangda;
	private Button b_zhangda2;
	private Button b_baocun;
	private static int[] counters;
	private static int[] RECORD_DAOJU={0,0,1,0,0,0};
	private String paintScore="jilu";
	private int stageProgress;
	private static Random random;
	private final Font smallFont=Font.getFont(0, 0, 8);
	private boolean fullVersion=false;
	private String tip1Text;
	private String tip2Text;
	private String tip3Text;
	private String tip4Text;
	private String tip5Text;
	private String[] numListStrArr;
	private String[] hListStrArr;
	private String[] remendouListStrArr;
	private String[] setListStrArr;
	private String[] helpListStrArr;
	private static int newStrMoveX=0;
	private int paradis;
	private int gc_money;
	private int bonusSpeed=88;
	static int level=1;
	private Image img_SE;
	private int gameProgress=30;
	private boolean[] keyPressed=new boolean[12];
	
	protected final void hideNotify()
	{
		// Returning early keeps curIndex holding the state that was left, rather than the pause
		// state itself.
		if(state==9||state==22||state==20||state==21)
			return;
		curIndex=state;
		state=9;
		if(player.playState>0)
		{
			player.pause();
		} 
	}
	
	// scrolls the wrapped text while the up/down keys are held
	private void scrollText(int lines,int viewHeight)
	{	
		if(keyPressed[1]&&newStrMoveX<0)
		{
			newStrMoveX+=3;
		}
		// The offset runs from 0 down to minus the text height beyond the view, in steps of 3, so
		// it can pass either end by up to 2 pixels.
		if(keyPressed[2]&&newStrMoveX>-(lines*smallFont.getHeight()-viewHeight))
		{
			newStrMoveX-=3;
		}		
	}
	
	private static String[] wrapText(String para,int forcedLineWidth,Font font,char sentenceEndMark)
	{
		java.util.Vector vector=new java.util.Vector();
		int i=0;
		int strLen=para.length();
		lineCount=0;
		// Each wrap also resets the shared scroll offset to the top.
		newStrMoveX=0;
		while(i<strLen)
		{
			lineCount++;
			if(para.charAt(i)==sentenceEndMark)
			{
				vector.addElement("");
				i++;
				continue;
			}
			boolean oneLineFull=false;
			// The candidate line grows one character at a time. It ends before the first character
			// that would push it past forcedLineWidth, or at the mark, which is consumed. For
			// "abncd" with mark 'n' the result is "ab" and "cd", and lineCount ends at 7.
			for(int i0=1;i+i0<strLen;i0++)
			{
				if(para.charAt(i+i0)==sentenceEndMark)
				{
					vector.addElement(para.substring(i, i+i0));
					oneLineFull=true;
					i+=i0+1;
					break;
				}
				if(font.charsWidth(para.toCharArray(),i,i0+1)>forcedLineWidth)
				{
					vector.addElement(para.substring(i, i+i0));
					oneLineFull=true;
					i+=i0;
					break;
				}
			}
			if(!oneLineFull)
			{
				// The remaining tail is taken whole, without a width check.
				vector.addElement(para.substring(i));
				break;
			}
		}
		// lineCount keeps five lines beyond those produced. It is static and reset by every call,
		// so after the constructor it belongs to the last text wrapped.
		lineCount+=5;
		String[] lineArr=new String[vector.size()];
		for(int j=0;j<lineArr.length;j++)
			lineArr[j]=(String)vector.elementAt(j);
		return lineArr;
	}
	
	private int getLineHeight(int lineheight)
	{
		return getImage(6).getHeight();
	}
	
	private static Image loadImage(String filename)
	{
		try
		{
			return Image.createImage(filename);
		}
		catch(Exception e)
		{
			System.out.println("error : fileName "+filename);
			return null;
		}
	}
	
	private Image getImage(int i)
	{
		String objName=IMAGES[i];
		if(images[i]==null)
		{
			// A failed load leaves null in the cache, so the image is loaded again on the next
			// call.
			images[i]=loadImage(objName);
		}
		return images[i];
	}
	
	private static byte[] readRecord(String record)
	{
		try
		{
			RecordStore rs=RecordStore.openRecordStore(record,false);
			// Only record 1 is read; a missing store or any error gives null.
			byte[] d=new byte[rs.getRecordSize(1)];
			rs.getRecord(1,d,0);
			rs.closeRecordStore();
			return d;
		}
		catch(Exception err)
		{
			
		}
		return null;
	}
	
	private static void loadItems()
	{
		byte[] recordStore=readRecord("SAVE_DAOJU");
		counters=new int[RECORD_DAOJU.length];
		// A valid record is exactly six ints, 24 bytes, as saveItems writes them; anything else
		// falls back to the defaults.
		if(recordStore==null||recordStore.length==0 || recordStore.length!=24)
		{
			System.arraycopy(RECORD_DAOJU, 0, counters, 0, RECORD_DAOJU.length);
		}
		else
		try
		{
			DataInputStream tda=new DataInputStream(new ByteArrayInputStream(recordStore));
			for(int t=0;t<RECORD_DAOJU.length;t++)
				counters[t]=tda.readInt();
		}
		catch(Exception e)
		{
			// Counters read before a failure keep their values and the rest stay 0.
			e.printStackTrace();
		}
	}
	
	private static void saveItems()
	{
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream daos = new DataOutputStream(baos);
            for (int i = 0; i < RECORD_DAOJU.length; i++){
                daos.writeInt(counters[i]);
            }
            byte[] d = baos.toByteArray();
            byte[] data = d;
            RecordStore rs = null;
            String rsName = "SAVE_DAOJU";
            try {
                rs = RecordStore.openRecordStore(rsName, true);

                if (rs.getNumRecords() == 0) {
                    rs.addRecord(data, 0, data.length);
                } else {
                    rs.setRecord(1, data, 0, data.length);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            daos.flush();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public GameCanvas()
    {
        setFullScreenMode(true);
        counters=new int[RECORD_DAOJU.length];
    	loadItems();
        GameConfig gc=new GameConfig("/qy", "n73");
        width=gc.getWidth();
        height=gc.getHeight();
        // This is an integer ratio, so 320/240 gives 1; a standard config forces 0 below.
        scale=(byte)(height/width);
        maxColor=gc.getMaxColor();
        payEnabled=gc.isPayEnabled();
        standart=gc.isStandard();
        dream=gc.isDream();
        tipEnabled=gc.isTipEnabled();
        s_url=gc.getUrl();
        s_m3g5=gc.getM3g5();
        openText=gc.getText(0);
        zhangdaText=gc.getText(1);
        zhangda2Text=gc.getText(2);
        dazhaoText=gc.getText(3);
        // Text indexes do not follow field order: life is 5, baocun 4, tip4 7, tip2 8 and tip3 9.
        lifeText=gc.getText(5);
        baocunText=gc.getText(4);
        tip1Text=gc.getText(6);
        tip4Text=gc.getText(7);
        tip2Text=gc.getText(8);
        tip3Text=gc.getText(9);
        tip5Text=gc.getText(10);
        infoText=gc.getInfoText();
        statusText=gc.getStatusText();
        creditsText=gc.getCreditsText();
        if(standart)
            scale=0;
        if(gc.getFlags(0)!=null)
        {
            // The first flag character enables pause and the third enables renew; the second is
            // read but not kept.
            canPause=gc.getFlags(0).charAt(0)=='1';
            if(gc.getFlags(0).length()>1)
                gc.getFlags(0).charAt(1);
            if(gc.getFlags(0).length()>2)
                canRenew=gc.getFlags(0).charAt(2)=='1';
        }
        b_open=new Button("open",scale,(byte)0,wrapText(openText,220,smallFont,'n'));
        b_open.init();
        b_dazhao=new Button("dazhao",(byte)1,(byte)0,wrapText(dazhaoText,220,smallFont,'n'));
        b_dazhao.init();
        b_life=new Button("life",(byte)1,(byte)0,wrapText(lifeText,220,smallFont,'n'));
        b_life.init();
        b_zhangda=new Button("zhangda",(byte)1,(byte)0,wrapText(zhangdaText,220,smallFont,'n'));
        b_zhangda.init();
        b_zhangda2=new Button("zhangda",(byte)1,(byte)0,wrapText(zhangda2Text,220,smallFont,'n'));
        b_zhangda2.init();
        b_baocun=new Button("baocun",(byte)1,(byte)0,wrapText(baocunText,220,smallFont,'n'));
        b_baocun.init();
        numListStrArr=wrapText(tip1Text,180,smallFont,'n');
        hListStrArr=wrapText(tip2Text,180,smallFont,'n');
        remendouListStrArr=wrapText(tip3Text,180,smallFont,'n');
        setListStrArr=wrapText(tip4Text,180,smallFont,'n');
        helpListStrArr=wrapText(tip5Text,180,smallFont,'n');
        try
        {
            Image.createImage("/jt2.png");
	        player=new MusicPlayer("/music/menu.mid",0);
	        player3=new MusicPlayer("/music/jinBi.mp3",2);
	        img_SE=Image.createImage("/gamePause.png");
        }
        catch(Exception e){
        }
        if(!canRenew)
        {
            gMode=3;
            bonusSpeed=10;
        }else{
            // In renew mode the mode and bonus speed come from the item counters. Bonus speed is
            // clamped to at least 1 and the corrected value is saved.
            gMode=counters[1];
            bonusSpeed=counters[2];
            if(counters[5]==1)
                fullVersion=true;
            if(bonusSpeed<=0){
                bonusSpeed=1;
                counters[2]=bonusSpeed;
                saveItems();
            }
        }
        // The state is set before the thread starts so the loop sees 19 from its first frame.
        loadResources(19);
        state=19;
        new Thread(this).start();
    }
    
    private void loadGame() {
    	//开启存档
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(paintScore, false);
            if (rs == null) {
                throw new Exception();     // no data saved
            } else if (rs.getNumRecords() != 1) {
                throw new Exception();    // no data saved or more than
            }
            byte[] raw = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(raw);
            DataInputStream dais = new DataInputStream(bais);
            // The read order must match serializeGame.
            gc_money = dais.readInt();
            paradis = dais.readInt();
            level = dais.readInt();
            bonusSpeed = dais.readInt();
            stageProgress = dais.readInt();
            gMode=dais.readInt();
            rs.closeRecordStore();
        } catch (Exception e) {
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (Exception err) {
            }
            resetGame();
        }
    }
    
    private void saveGame() {//保存存档
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(paintScore, true);
            // With any count other than one a new record is appended; with exactly one, record 1
            // is overwritten.
            if (rs.getNumRecords() != 1) {
                byte[] raw = serializeGame();
                rs.addRecord(raw, 0, raw.length);

            } else {
                byte[] raw = serializeGame();
                rs.setRecord(1, raw, 0, raw.length);

            }
            rs.closeRecordStore();

        } catch (Exception e) {
            try {
                if (rs != null)
                    rs.closeRecordStore();
            } catch (Exception err) {
            }
        }
    }
    
    private byte[] serializeGame() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeInt(gc_money);
        dos.writeInt(paradis);
        dos.writeInt(level);
        dos.writeInt(bonusSpeed);
        dos.writeInt(stageProgress);
        dos.writeInt(gMode);
        return baos.toByteArray();
    }        
    
    private void resetGame() {
        try {
            // Deleting first means saveGame recreates a store with a single record, which is what
            // loadGame accepts.
            RecordStore.deleteRecordStore(paintScore);
        } catch (Exception ex) {
        }
        level = 1;
        gc_money = 0;
        paradis = 0;
        gMode = counters[1];
        bonusSpeed= counters[2];
        if(bonusSpeed<=0){
            bonusSpeed=1;
            counters[2]=bonusSpeed;
            saveItems();
        }
        stageProgress=0;
        saveGame();
    }
    
    public static int randomInt(int min, int max) {
        random = new Random();
        int x;
        // The unsigned shift keeps the value non-negative, so the remainder is 0 to max-min, and
        // randomInt(2,5) gives 2 to 5. With a negative min, Math.abs folds the results, so
        // randomInt(-3,3) gives 0 to 3. A max of min-1 divides by zero.
        x = (random.nextInt() >>> 1) % (max - min + 1);

        random = null;
        x = Math.abs(x + min);

        return x;
    }
    
    private static boolean probability(int pro) {
        random = new Random();
        boolean b = false;
        // x is 0 to 100, so pro counts out of 101. A pro of 50 is true 50 times in 101, 101 or
        // more is always true, and 0 or less is never true.
        int x = (random.nextInt() >>> 1) % 101;
        random = null;
        if (x < pro) {
            b = true;
        }
        return b;
    }
    
    private void collectActor(Actor spr)
    {
        spr.scoreX=spr.posX+spr.getOffset(0)-spr.shiftX;
        spr.scoreY=spr.posY+spr.getOffset(1);
        paradis+=spr.scoreValue;
        spr.scored=true;
    }

    // draws the digits of values from a strip image holding the ten digit glyphs
    private static void drawNumbers(Graphics g,String values,Image imageNum, final int x,final int y)
    {
		final int objHeight=imageNum.getHeight();
		// The strip must hold the glyphs 0 to 9 in order, all the same width.
		final int objWidth=imageNum.getWidth()/10;
		for (int i=0;i<values.length();i++)
		{
			final int currentNum=values.charAt(i)-'0';
			g.setClip(x+i*objWidth,y,objWidth,objHeight);
			// The whole strip is drawn shifted left by the digit times one glyph width, so only
			// that digit's glyph falls inside the clip. With a 100-pixel strip, digit 7 at i=0 is
			// drawn from x-70 and glyph 7 covers x to x+9.
			g.drawImage(imageNum,x+(i-currentNum)*objWidth,y,0);
		}
		// The clip is restored to a fixed 240 by 320 area, not to the canvas size.
		g.setClip(0,0,240,320);

	}
    
}
