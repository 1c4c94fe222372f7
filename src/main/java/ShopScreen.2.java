import javax.microedition.lcdui.Graphics;

public final class ShopScreen {
	public static int tick; //dialog answer: 1 = confirm, 2 = cancel
	public static int
		menuState,
		menuIndex,
		menuOffset,
		menuTimer;
	public static short[][][][] frameSprites;
	private static Hero
		player;
	private static int[][]
		layoutRects; //l,t,w,h
	private static int[]
		currentRect;
	private static int
		scrollOffset2;
	public static String[]
		labels = new String[12];
	private static short[]
		barValues = new short[2];
	private static byte[]
		currentBytes;
	private static String[][]
		currentNames;
	private static int[]
		currentFlags;
	private static byte[][]
		scrollStates;
	private static int[]
		equippedIds;
	private static int[][]
		slotIndexes;
	private static String[][][]
		slotItemLabels;
	private static int[][]
		slotFlags;
	private static boolean
		equipMode; //equip or item
	private static int
		activeSlot;
	public static final short[] attrIndices;
	public static String[]
		attrDeltas;
	private static String
		message;
	private static Object
		pendingDialog; //equip or item
	private static int[]
		equipSlots;
	public static boolean
		visible;
	private static byte[]
		pageBytes;
	private static String[][]
		pageLabels;
	private static int[]
		pageCounts;
	private static int
		pageCursor;
	public static String[]
		optionNames;
	private static int
		pendingPage, pendingCursor;
	public static boolean
		learnSuccess,
		paused,
		awaitingUpgrade,
		upgradeSuccess,
		dirty;
	public static int
		focusIndex; //1 = learn skill, 2 = upgrade skill
	public static boolean
		loaded,
		active;
	private static byte[]
		cursorBytes;
	private static String[]
		labelNames;
	private static byte[]
		menuCursor;
	private static String[]
		extraNames;
	private static byte[]
		extraBytes;
	private static int
		selectedPet;
	private static boolean
		menuOpen,
		feedResultShown,
		awaitingRelease,
		awaitingFeed;
	public static boolean
		bagFullShown;
	private static int
		fruitCount;
	private static boolean
		fruitBought,
		cancelled;
	public static boolean
		active2;
	private static boolean
		petViewPending;
	public static boolean
		busy2,
		busy; //waiting for a purchase to finish
	public static final int[]
		buttonRect;
	public static byte[]
		levelBytes;
	public static String[][]
		levelNames;
	public static boolean
		busy3,
		busy4;
	public static int
		animCounter,
		animFrame,
		animDelay,
		scrollX, scrollTimer;
	
	public static byte
		drugByte;
	public static boolean
		equipMode2;
	private static final void drawHeader(Graphics g){
		
		layoutRects=getLayout(65792);
		drawBackdrop(g); //背板
		
		g.setColor(0xff00);
		
		//do equip...
		currentRect=layoutRects[0];
		fillRectFromArray(g,layoutRects[0],0x28191c);
		drawRectFromArray(g,layoutRects[0],0xf3c54d);
		{
			drawSelectedItem(g,layoutRects[0]);
		}
		//do baseattr.
		for(int i=4;i<=9;i++){
			fillRectFromArray(g,layoutRects[i],0x28191c);
			{
				drawIconText(g,attrDeltas[i-4],layoutRects[i+6],1);
			}
		}
		{
			drawIconText(g,labels[8],layoutRects[4],1);
			drawIconText(g,labels[9],layoutRects[5],1);
			drawIconText(g,labels[0],layoutRects[6],1);
			drawIconText(g,labels[1],layoutRects[8],1);
			drawIconText(g,labels[3],layoutRects[7],1);
			drawIconText(g,labels[4],layoutRects[9],1);
		}
		//do save.
		drawRectFromArray(g,layoutRects[16],0xf3c54d);
		
		fillRectFromArray(g,layoutRects[3],0x28191c);
		drawRectFromArray(g,layoutRects[3],0xf3c54d);
		//do tab
		{
			drawSprite(g,65792);
			
		}
		if(equipMode){
			//do list...
			pendingDialog=Hero.getBagItem(slotIndexes[
				activeSlot][getPagerIndex(scrollStates[activeSlot])]
			);
			
			drawList(g,layoutRects[1], scrollStates[activeSlot], slotItemLabels[activeSlot], slotFlags[activeSlot], true); //draw list.
			//do pager.
			drawSlotRow(
				g,getPagerCount(
					scrollStates[activeSlot]
				),getPagerIndex(
					scrollStates[activeSlot]
				),layoutRects[2],8
			); 
		} else {//drug
			pendingDialog=Hero.getBagItem(
				equippedIds[getPagerIndex(
					currentBytes
				)]
			);
			drawList(g,layoutRects[1], currentBytes, currentNames, currentFlags, true);
			drawSlotRow(
				g,getPagerCount(
					currentBytes
				),getPagerIndex(
					currentBytes
				),layoutRects[2],8
			); 
		}
		if(pendingDialog!=null){
			if(pendingDialog instanceof Equip){
				message=((Equip)pendingDialog).getDescription(0);
			} 
			else message="\u9519\u8bef!!!";
			g.setColor(0xffffff);
			currentRect=layoutRects[17];
			
			//scroll the description when it does not fit
			int width;
			if((width=TextRenderer.drawScrollLine(g,message,scrollX,currentRect,20))>currentRect[4]){
				if(scrollTimer++>30){
					scrollX--;
					if(scrollX<-width) scrollX=currentRect[4];
					if(scrollX==0) scrollTimer=0;
				}
			} else scrollX=0;
			pendingDialog=null;
		}
		drawSendingIndicator(g);
	}
	
	public static final void applyPurchaseResult(){
		busy=false;
		String text="\u8d2d\u4e70\u6210\u529f";
		switch(focusIndex){
		case 1:
			learnSuccess=true;
			GameData.learn((byte)pageCursor);
			break;
		case 2:
			{
				short level=GameData.getLevel((byte)pageCursor);
				int upgradeCount=SmsSender.repeats[7];
				if(level+SmsSender.repeats[6]>=10){
					//capped at the top level, the rest is paid out in gold
					upgradeCount=10-level-1;
					int bonusGold=SmsSender.repeats[0]-upgradeCount*SmsSender.repeats[0]/SmsSender.repeats[7];
					player.attrValues[11]+=bonusGold;
					text="\u6280\u80fd\u5df2\u4e3a\u4f60\u5347\u5230\u6700\u9ad8\u7b49\u7ea7\uff0c\u53e6\u9001\u4f60"+bonusGold+"\u91d1\u5e01";
				}
				for(int i=0;i<upgradeCount;i++){
					GameData.levelUp((byte)pageCursor);
				}
				upgradeSuccess=true;
				break;
			}
		default:
			break;
		}
		CommandSender.saveRecord("DS_RMS_CHARGE",1);
		refreshLists();
		showDialog(text,"","",0);
	}
	
	public static final void applyPurchaseFailure(){
		busy=false;
		switch(focusIndex){
		case 1:
			paused=true;
			break;
		case 2:
			dirty=true;
			break;
		default:
			break;
		}
		showDialog("\u8d2d\u4e70\u5931\u8d25","","",0);
	}
	
	private static final void initPanel(){
		pageBytes=new byte[9];
		initPager(
			pageBytes,
			4,
			85/(
				UiStyle.lineHeight>20?
				UiStyle.lineHeight:20
			),
			(byte)-1,
			(byte)2,
			UiStyle.lineHeight>20?UiStyle.lineHeight:20
		);
		pageLabels=new String[4][2];
		pageCounts=new int[4];
		refreshLists();
		pageCursor=0;
		pendingPage=0;
		pendingCursor=0;
	}
	
	private static final void refreshLists(){
		for(int i=0;i<pageLabels.length;i++){
			pageLabels[i][0]=GameData.skillNames[i][
				GameData.getLevel((byte)i)
			]; //name
			if(GameData.isLearned((byte)i)) pageLabels[i][1]=(GameData.getLevel((byte)i)+1)+"\u7ea7";
			else pageLabels[i][1]="\u672a\u5b66\u4f1a";
		}
		
		for(int i=0;i<pageCounts.length;i++) pageCounts[i]=1280+i;
		refreshInfoLabels();
		for(int i=0;i<4;i++){
			optionNames[i]=GameData.getDescription((byte)i); //label
		}
	}
	
	private static final void handleConfirmInput(){
		if(busy) return;
		if(loaded){
			if(tick>0){
				loaded=false;
			}
			return;
		}
		if(learnSuccess){
			if(tick>0){
				learnSuccess=false;
			}
			return;
		}
		if(paused){
			if(tick>0){
				paused=false;
			}
			return;
		}
		
		if(upgradeSuccess && tick>0){
			upgradeSuccess=false;
		}
		
		if(dirty && tick>0){
			dirty=false;
		}
		
		if(awaitingUpgrade){
			if(tick==1){
				focusIndex=2;
				busy=true;
				CommandSender.requestPurchase(7);
				awaitingUpgrade=false;
				return;
			}
			if(tick==2){
				awaitingUpgrade=false;
			}
			return;
		}
		if(active){
			if(tick==1){
				busy=true;
				focusIndex=1;
				CommandSender.requestPurchase(6);
				active=false;
				return;
			}
			if(tick==2){
				active=false;
			}
			return;
		}
		int state=nextState(pageBytes);
		pageCursor=getPagerIndex(pageBytes);
		switch(state){
		case -5:
		case -4:
			scrollX=0;
			scrollTimer=0;
			break;
		case -2: 
			{
				popScreen();
				if(equipMode2){
					CommandSender.changeState((byte) 30);
				} else {
					pushScreen(14);
				}
				KeyInput.clear();
				return;
			}
		case -1:
			{
				if(equipMode2){
					if(GameData.isLearned((byte)pageCursor) 
					&& 3!=pageCursor
					){
						for(int i=4;i<=5;i++){
							if(equipSlots[i]==pageCursor) equipSlots[i]=-1; //先清...
						}
						equipSlots[drugByte+4]=pageCursor;
						player.restoreQuickSlots(equipSlots); //恢復...
						equipMode2=false;
						CommandSender.changeState((byte) 30);
					}
					KeyInput.clear();
					return;
				}
				
				if(GameData.isLearned((byte)pageCursor)){
					if(GameData.getLevel((byte)pageCursor)>=9){//滿...
						showDialog("\u5df2\u8fbe\u5230\u6700\u9ad8\u7b49\u7ea7","\u786e\u5b9a","",0);
						loaded=true;
					} else {
						awaitingUpgrade=true;
						
						Object e = null;
						
						String original2=SmsSender.hints[7];
						short originalLevel=GameData.getLevel((byte)pageCursor);
						int upgradeCount=originalLevel+SmsSender.repeats[7];
						int remainGold=SmsSender.repeats[0]-(10-originalLevel-1)*SmsSender.repeats[0]/SmsSender.repeats[7];
						String remainString="";
						
						if(upgradeCount>=10){
							upgradeCount=10;
							remainString="\u53e6\u9001"+remainGold+"\u91d1\u5e01";
						} else upgradeCount++;
						//fill the level placeholders of the hint
						String 
							pattern2="x",
							pattern3="xx";
						int 
							pa2=original2.indexOf(pattern2),
							pa3=original2.indexOf(pattern3);
						if(pa2!=-1) original2=original2.substring(0,pa2)+(originalLevel+1)+original2.substring(pa2+pattern2.length(),original2.length());
						if(pa3!=-1) original2=original2.substring(0,pa3)+upgradeCount+original2.substring(pa3+pattern3.length(),original2.length())+remainString;
						
						showDialog(original2,"\u786e\u5b9a","\u53d6\u6d88",0);
					}
				} 
				else 
				if(!GameData.isLearned((byte)pageCursor)){
					active=true;
					showDialog(SmsSender.hints[6],"\u786e\u5b9a","\u53d6\u6d88",0);
				}
				KeyInput.clear();
				return;
			}
		default:
			break;
		}
	}
	
	private static final void drawSkillList(Graphics g){
		
		layoutRects=getLayout(66048);
		drawBackdrop(g); //背板
		
		
		drawSprite(g,66048);
		
		drawList(
			g,layoutRects[7],
			pageBytes, pageLabels, pageCounts, 
			true
		);
		
		currentRect=layoutRects[8];
		fillRectFromArray(g,currentRect,0x28191c); //bg
		drawRectFromArray(g,currentRect,0xf3c54d);
		
		//do description.
		if(pendingPage>0) pendingPage=0;
		if(pendingPage<currentRect[4]-pendingCursor) pendingPage=currentRect[4]-pendingCursor;
		g.setColor(0xffffff);
		pendingCursor=TextRenderer.drawWrapped(g,optionNames[pageCursor],pendingPage+scrollX,currentRect,17);
		if(pendingCursor>currentRect[4]){
			if(scrollTimer++>30){
				scrollX--;
				if(scrollX<-pendingCursor) scrollX=currentRect[4];
				if(scrollX==0) scrollTimer=0;
			}
		} else scrollX=0;
		if(pendingPage<0) drawFrameSprites(g,13,currentRect[1]+currentRect[3]+3,currentRect[2]);
		if(pendingPage>currentRect[4]-pendingCursor) drawFrameSprites(g,14,currentRect[1]+currentRect[3]+3,currentRect[2]+currentRect[4]);
		
		drawSendingIndicator(g);
	}
	
	private static final void resetSelection(){
		readGoldCount();
		menuOpen=false;
		feedResultShown=false;
		awaitingRelease=false;
		Item.create(19);
	}
	
	public static final void applyBagOverflow(){
		busy=false;
		fruitBought=true;
		String text="\u8d2d\u4e70\u6210\u529f";
		//put the bought fruits into the bag; what does not fit is paid out in gold
		for(int i=0;i<SmsSender.repeats[8];i++){
			Item fruit = Item.create(19);
			byte res=player.addToBag(fruit);
			if(res!=1) continue;
			int rest=SmsSender.repeats[8]-i;
			if(i==0) text="\u7531\u4e8e\u4f60\u80cc\u5305\u7a7a\u95f4\u4e0d\u8db3\uff0c\u5df2\u5c06\u4f60\u8d2d\u4e70\u7684"+SmsSender.repeats[8]+"\u679c\u5b50\u5151\u6362\u6210"+SmsSender.repeats[0]+"\u91d1\u5e01";
			else text="\u7531\u4e8e\u4f60\u80cc\u5305\u7a7a\u95f4\u4e0d\u8db3\uff0c\u5df2\u5c06\u4f60\u8d2d\u4e70\u7684"+i+"\u679c\u5b50\u653e\u5230\u4f60\u7684\u80cc\u5305\uff0c\u5176\u4ed6\u7684\u5151\u6362\u6210"+(SmsSender.repeats[0]/SmsSender.repeats[8]*rest)+"\u91d1\u5e01";
			break;
		}
		readGoldCount();
		showDialog(text,"","",0);
	}
	public static final void onPurchaseCancelled(){
		busy=false;
		cancelled=true;
		showDialog("\u8d2d\u4e70\u5931\u8d25","","",0);
	}
	
	private static final void readGoldCount(){
		fruitCount=0;
		for(int i=0;i<Hero.bag.length;i++){
			Item ref;
			if(Hero.bag[i] instanceof Item
			&& (ref=((Item)Hero.bag[i])).getProperty(0)==9
			){	
				fruitCount=ref.count;
				return;
			}
		}
	}
	
	private static final void handlePetMenuInput(){
		Summon pet=Summon.slots[selectedPet];
		if(bagFullShown && tick>0){
			bagFullShown=false;
		}
		if(active2 && tick>0){
			active2=false;
		}
		if(fruitBought && tick>0){
			fruitBought=false;
		}
		if(cancelled && tick>0){
			cancelled=false;
		}
		
		if(awaitingFeed){
			if(tick==1){
				awaitingFeed=false;
				busy=true;
				CommandSender.requestPurchase(8);
			} else if(tick==2){
				awaitingFeed=false;
			}
		}
		
		if(feedResultShown){
			if(tick>0){
				feedResultShown=false;
			}
			return;
		}
		if(awaitingRelease){
			if(tick==1){
				Summon.dismiss(selectedPet); //remove.
			}
			awaitingRelease=false;
		}
		if(menuOpen){
			int key=handlePagerKeys(menuCursor);
			byte choice=menuCursor[0];
			switch(key){
			case -1: //fire
				switch(extraBytes[choice]){
				case 13: //summon...
					Summon.setActive(selectedPet);
					break;
				case 14: //unsummon...
					Summon.clearActive();
					break;
				case 15: //feed...
					{
						feedResultShown=true;
						int newLevel;
						if((newLevel=Summon.upgrade(selectedPet))>0){
							showDialog(new StringBuffer()
							.append(Summon.getName(selectedPet))
							.append("\u5347\u7ea7\u81f3")
							.append(newLevel)
							.append("\u7ea7\uff01").toString(),"\u786e\u5b9a",null,0);
							break;
						}
						switch(newLevel){
						case -2:
							if(player.countEmptySlots()<SmsSender.repeats[8]){
								bagFullShown=true;
								showDialog("\u80cc\u5305\u7a7a\u95f4\u4e0d\u8db3\u653e\u5ba0\u7269\u679c\u5b9e\uff0c\u8bf7\u6269\u5145\u80cc\u5305\uff01","","",0);
								readGoldCount();
								menuOpen=false;
								KeyInput.clear();
								return;
							}
							awaitingFeed=true;
							showDialog(SmsSender.hints[8],"\u786e\u5b9a","\u53d6\u6d88",0);
							readGoldCount();
							menuOpen=false;
							KeyInput.clear();
							return;
						case -1:
							showDialog("\u5347\u7ea7\u65f6\u51fa\u73b0\u9519\u8bef\uff01","\u786e\u5b9a",null,0);
							readGoldCount();
							menuOpen=false;
							KeyInput.clear();
							return;
						default:
							readGoldCount();
							menuOpen=false;
							KeyInput.clear();
							return;
						}
					}
				case 16: //discard...
					if(pet.summoned==1){
						active2=true;
						showDialog("\u4e0d\u80fd\u91ca\u653e\u8fd9\u4e2a\u7cbe\u7075","","",0);
					}
					if(!active2){
						awaitingRelease=true;
						showDialog("\u786e\u8ba4\u8981\u91ca\u653e\u7cbe\u7075\u5417\uff1f","\u786e\u5b9a","\u53d6\u6d88",0);
					}
					break;
				default:
					break;
				}
				
				readGoldCount();
				menuOpen=false;
				KeyInput.clear();
				return;
			case -2: //cancel
				menuOpen=false;
				KeyInput.clear();
				break;
			}
			return;
		}
		if(KeyInput.isPressed(8192)){
			popScreen();
			pushScreen(14);
			KeyInput.clear();
			return;
		}
		if(KeyInput.isPressed(1)){
			--selectedPet;
			if(selectedPet<0) selectedPet=0;
			KeyInput.clear();
			return;
		}
		if(KeyInput.isPressed(2)){
			++selectedPet;
			if(selectedPet>=Summon.slots.length) selectedPet=Summon.slots.length-1;
			KeyInput.clear();
			return;
		}
		if(KeyInput.isPressed(20480)){
			if(pet!=null){
				menuOpen=true;
				menuCursor[0]=0;
				if(pet==Summon.active){
					extraNames = new String[]{"\u53ec\u56de","\u5582\u517b","\u91ca\u653e","\u53d6\u6d88"};
					extraBytes = new byte[]{(byte)14,(byte)15,(byte)16,(byte)17};
					return;
				}
				extraNames = new String[]{"\u53ec\u51fa","\u5582\u517b","\u91ca\u653e","\u53d6\u6d88"};
				extraBytes = new byte[]{(byte)13,(byte)15,(byte)16,(byte)17};
				return;
			}
			CommandSender.changeState((byte) 23);
			return;
		}
		if(KeyInput.isPressed(1024)){
			CommandSender.changeState((byte) 23);
		}
	}
	
	private static final void drawPetDetails(Graphics g){
		layoutRects=getLayout(
			66560 //draw pets.
		);
		
		drawBackdrop(g); //背板
		
		g.setColor(0xffdd86);
		currentRect=layoutRects[0];
		g.drawLine(
			currentRect[1],currentRect[2]+currentRect[4],
			currentRect[1]+currentRect[3],currentRect[2]+currentRect[4]
		);
		//pet slots: the active one red, other pets orange, empty ones dark
		for(int i=1;i<4;i++){
			currentRect=layoutRects[i];
			if(Summon.slots[i-1]!=null){
				if(Summon.slots[i-1]==Summon.active){
					fillRectFromArray(g,currentRect,0xff0000);
				} else {
					fillRectFromArray(g,currentRect,0xff7f00);
				}
			} else fillRectFromArray(g,currentRect,0x28191c);
		}
		for(int i=4;i<=16;i++){
			currentRect=layoutRects[i];
			fillRectFromArray(g,currentRect,0x28191c);
		}
		
		//draw
		g.setColor(0xffdd86);
		currentRect=layoutRects[17];
		g.drawLine(
			currentRect[1],currentRect[2]+currentRect[4],
			currentRect[1]+currentRect[3],currentRect[2]+currentRect[4]
		);
		
		byte selected=cursorBytes[0];
		
		PetData pet=Summon.slots[selectedPet];
		
		currentRect=layoutRects[selectedPet+1];
		drawRectFromArray(g,currentRect,0xff00);
		
		if(pet!=null){
			currentRect=layoutRects[4];
			drawItemRow(g,currentRect,pet.graphicIds[6],(short)2,barValues,pet.animFrame);
			
			currentRect=layoutRects[5];
			TextRenderer.drawText(g,pet.name,currentRect[1]+currentRect[3]/2,currentRect[2]+(currentRect[4]-UiStyle.lineHeight)/2,17,0xffffff,0);
			
			currentRect=layoutRects[6];
			drawIconText(g,""+pet.attrValues[4]+"/"+pet.attrValues[5],currentRect,2);
			
			currentRect=layoutRects[7];
			drawIconText(g,""+pet.attrValues[10]+"/"+pet.attrValues[32],currentRect,2);
			
			currentRect=layoutRects[8];
			drawIconText(g,""+pet.attrValues[8],currentRect,2);
			
			currentRect=layoutRects[9];
			drawIconText(g,""+pet.attrValues[9],currentRect,2);
			
			currentRect=layoutRects[10];
			drawIconText(g,""+pet.attrValues[23]+"%",currentRect,2);
			
			currentRect=layoutRects[11];
			drawIconText(g,""+pet.attrValues[2],currentRect,2);
		}
		
		
		
		for(int i=0;i<labelNames.length;i++){
			int
				light=i==selected?
					0xffdd86:
					0xa67938,
				fg=i==selected?
					0xf00000:
					0xffffff;
			currentRect=layoutRects[i+13];
			fillRectFromArray(g,currentRect,light);
			if(i==selected){
				g.setColor(0xffffff);
				g.drawLine(currentRect[1],currentRect[2],currentRect[1],currentRect[2]+currentRect[4]);
				g.drawLine(currentRect[1],currentRect[2],currentRect[1]+currentRect[3],currentRect[2]);
				g.setColor(0x000000);
				g.drawLine(currentRect[1]+currentRect[3],currentRect[2],currentRect[1]+currentRect[3],currentRect[2]+currentRect[4]);
				g.drawLine(currentRect[1],currentRect[2]+currentRect[4],currentRect[1]+currentRect[3],currentRect[2]+currentRect[4]);
			}
			TextRenderer.drawText(g,labelNames[i],currentRect[1]+currentRect[3]/2,currentRect[2]+(currentRect[4]-UiStyle.lineHeight)/2,17,fg,0);
		}
		
		currentRect=layoutRects[12];
		drawBevel(g,currentRect,1);
		if(pet!=null){
			String text2 = "\u5f53\u524d\u7ea7\u522b"+pet.attrValues[0]+"\u7ea7";
			g.setColor(0xffffff);
			TextRenderer.drawWrapped(g,text2,0,currentRect,20);
		}
		
		currentRect=layoutRects[18];
		fillRectFromArray(g,currentRect,0x715331);
		drawRectFromArray(g,currentRect,0xf3c54d);
		currentRect=layoutRects[19];
		drawIconText(g,fruitCount+"",currentRect,2);
		
		
		drawSprite(g, 66560);
		currentRect=layoutRects[0];
		drawFrameSprites(g,0,currentRect[1]+20-scrollOffset2,currentRect[2]+currentRect[4]/2);
		drawFrameSprites(g,1,currentRect[1]+currentRect[3]-20+scrollOffset2,currentRect[2]+currentRect[4]/2);
		
		
		if(menuOpen){
			//pet action menu
			layoutRects=getLayout(
				66561
			);
			currentRect=layoutRects[0];
			fillRectFromArray(g,currentRect,0x483137); //bg
			drawBevel(g,currentRect,0);
			for(int i=0;i<extraNames.length;i++){
				currentRect=layoutRects[i+1];
				if(i==menuCursor[0]){
					TextRenderer.fillAlpha(g,currentRect,-1325400065);
					TextRenderer.drawText(g,extraNames[i],currentRect[1]+currentRect[3]/2,currentRect[2]+(currentRect[4]-UiStyle.lineHeight)/2,17,0xff00,0);
				} else TextRenderer.drawText(g,extraNames[i],currentRect[1]+currentRect[3]/2,currentRect[2]+(currentRect[4]-UiStyle.lineHeight)/2,17,0xffffff,0);
				
			}
		}
		drawSendingIndicator(g);
	}
	
	private static final void resetPetView(){
		buildOrderRows();
		petViewPending=false;
	}
	
}
