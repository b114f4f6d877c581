/*
 * Runs the mission loop for the current level. startState sets up a mission of a given type from
 * per-level point tables, and update checks its goal each frame. A mission ends through nextStep,
 * which rewards health and advances the level's place in sequence, or through abort, which costs
 * health. With no mission active, update runs free roam, where a countdown raises an offer that
 * the accept key turns into the next mission. drawTarget shows the goal on or at the edge of the
 * view, and render draws timed banners and the kill counter. All fields are static, so every
 * instance shares one mission state.
 */
package com.torvato.saintsrow;

import com.torvato.NovusX.Camera;

/* Manages saint's row mission goals */
public final class MissionScript {
/**
 * Selects a row in every point table and a slot in health, unlocked and cycle; the tables have
 * rows for levels 0 to 3.
 */
public static int level = 0;
public static boolean active= false; // true while a mission runs; when not active, we are free roaming
/**
 * Set by the free-roam countdown while the next level is locked; only while it is true does the
 * accept key start a mission.
 */
public static boolean outroPending = false;
/**
 * Set when the final mission of levels 0 to 2 is won; render then ends the level once the banner
 * has run out.
 */
public static boolean advancePending = false;
/**
 * Free-roam countdown; update acts when it is at or below zero and then reloads it with 45.
 */
public static int timer = 5;
public static int state=-1; // current mission type
public static int targetIndex=-1; // if we have a target to follow we store the index
public static int phase=-1; // used sometimes to store additional state
public static int targetX=-1;
public static int targetY=-1;
public static int targetKind=-1; // gps target type (-1 none, 0 entity, 1 point, 2 area)
public static int playerX=-1; 
public static int playerY=-1; 
/**
 * Chooses the banner in render: 0 after abort, 1 after nextStep, 2 for the free-roam offer, 3 for
 * the soft key bar after reset, 4 after nextStep from state 3.
 */
public static int messageType =0;
/**
 * Frames left for the banner; render decrements it once per call.
 */
public static int messageTimer=0;
/**
 * Left x of the scrolling banner text, moved 4 pixels left per frame from the right edge.
 */
public static int messageX=0;

// strings for displaying messages at various times
public static String[][] textTable=null;
/**
 * Banner texts: index 0 prefixes messages 0 to 2, and index 4 is shown alone.
 */
public static String[] labels =null;
/**
 * Kills still needed in states 2 and 3; -1 hides the counter drawn by render.
 */
public static int killsLeft=-1;
/**
 * Kept in 0..1024 by addHealth. Above 900, the offer starts the final kill mission instead of the
 * next sequence entry.
 */
public static int[] health= new int[]{0,0,0,0,0,0,0,0};
public static int[] unlocked= new int[]{1,0,0,0,0,0,0,0}; // indicator if level unlocked
/**
 * Level 0 starts at the first entry and the others at 2. Wrapping always returns to 2, so the
 * opening states 6 and 7 run only at the start of level 0.
 */
public static int[] cycle={0,2,2,2,2,2,2,2}; // position in the mission sequence per level
public static int [] sequence = new int[]{6,7,0,1,4,2,5};//defines sequence of events for mission  

public static  int [][] spawnPoints  = new int [][] {{1392,696},{2292,588},{2568,216},{2388,1188}};
public static  int [][] startPoints  = new int [][] {{2136,2568},{1104,2640},{792,240},{360,2400}};
/**
 * Each row holds ten x,y pairs for one level. Doubling a draw keeps the index even so index and
 * index+1 form one pair, e.g. a draw of 3 reads entries 6 and 7.
 */
public static  int [][] routePoints  = new int [][] { {492,612,1020,1884,1860,2172,612,2988,2484,2148,2076,2076,1140,2628,300,1908,540,1404,2220,1308},{444,900,732,468,1644,2652,1068,636,1188,420,324,420,1308,1668,540,1740,1092,1356,1836,324},{2040,960,720,480,912,168,2028,948,1572,1236,1860,1524,2184,1632,1704,1896,1644,720,1932,1452},{600,960,1344,2256,852,2100,1980,2556,1956,2244,1956,1812,1142,1478,492,1310,1920,444,768,1120}};
/**
 * Five x,y pairs per level used as second waypoints, indexed by a draw of random(5) doubled.
 */
public static  int [][] altPointsA= new int [][] {{204,1692,1044,756,1680,360,600,2496,2676,1212},{288,2016,264,1152,744,408,1704,2184,552,1800},{2520,960,2808,1968,2760,2376,1248,888,1656,312},{2100,2244,2112,444,672,1716,1620,840,504,960}};
public static  int [][] altPointsB= new int [][] { {1056,756,108,2172,312,696,2088,2088,900,2172},{324,252,996,636,1788,324,1812,1428,1668,492},{2028,972,1284,732,2832,804,1596,2748,1692,1668},{1668,2244,1956,2244,1692,2556,2100,1812,2124,444 }};


/**
 * Clears any mission, shows the soft key bar for 50 frames and restarts the countdown at 8. On
 * level 0, with the cycle at its first entry, it starts the opening mission 6 at once.
 */
public final void reset(){   clearTarget(); timer=8; messageType =3; messageTimer =50; advancePending=false; Game.hudCounter=0; if (level==0 && sequence[cycle[level]]==6) {startState(sequence[cycle[level]]);}}

/**
 * Clamps to 0..1024 and sets Game.healthDelta only when no clamp happened, so 1000 plus 128
 * becomes 1024 and leaves the delta unchanged.
 */
public final void addHealth(int health) // add health to current level, clamped to 0..1024
   {
   
        this.health[level] += health;
            if (this.health[level] > 1024) {this.health[level] = 1024;}
             else if (this.health[level] < 0){this.health[level] = 0; }
        else {Game.healthDelta=health;}
     }
    
/**
 * A target entity whose column 3 is 2 is set back to 1 and counted again in EntityTable.freeCount
 * before the table is cleared.
 */
public final void clearTarget()
  {
                            this.active = false;
                            this.state = -1;
                            this.phase = -1;
                            this.repeatCount = 0;
                            if (this.targetIndex!=-1 && EntityTable.entities[this.targetIndex][3] == 2)
                                {
              EntityTable.entities[this.targetIndex][3] = 1; 
                                 EntityTable.freeCount++;
        }
                            this.targetIndex = -1;
                            this.targetX = -1;
                            this.targetY = -1;
                            this.targetKind = -1;
                            this.killsLeft=-1;
                            EntityTable.mode = -1;
                            EntityTable.clear();
    }

public final void nextStep()
{
 addHealth((128)); //benefit for completing step
        // The banner is chosen before clearTarget resets state to -1, so a finished state 3 still
        // shows message 4.
        if (this.state==3){messageType =4;} else {messageType=1;}
        clearTarget();
        this.cycle[this.level]++;
        // Wraps to 2, not 0, so the opening entries are never repeated.
        if (this.cycle[this.level] >= sequence.length)
            this.cycle[this.level] = 2;
        // Width 240 gives 125 frames at 4 pixels each, 500 pixels of travel from x 240.
        messageTimer = ((ScreenSize.width + 10)>>1);
        messageX = ScreenSize.width;
                        this.timer = 10;
        outroPending=false;

    }

/**
 * Costs 32 health and shows message 0; does nothing when no mission is active.
 */
public final void abort()
  {
        if (this.active)
        {
        addHealth(-(32));
            clearTarget();
            messageType =0;
            messageTimer = ((ScreenSize.width + 10)>>1);
            messageX = ScreenSize.width;
                        this.timer = 10;
        outroPending=false;
        }
    }

/**
 * Aborts any running mission first, which also costs health. A started mission triggers a
 * transition and sets Game.screenState to 13.
 */
public final void startState(int targetState)
{

        outroPending = false;
        if (this.active)
            abort();
        this.state = targetState;
        this.active = true;
        switch (this.state)
        {
        case 0: // reach a point, then a second one
            this.phase = 0;
            // First waypoint from the route table; update switches to an altPointsA point when it
            // is reached.
            pickIndex = ((Game.random(10))<<1);
            this.targetX = routePoints[level][pickIndex];
            this.targetY = routePoints[level][pickIndex + 1];
            this.targetKind = 1;
            break;

        case 1:
            pickIndex = ((Game.random(10))<<1);
            // Gives 2 or 4 for draws 0 and 1; update completes the step once column 10 of the
            // returned entity is no longer positive.
            spawnCount = (Game.random(2) + 1)<<1;
            this.targetIndex = Game.world.spawn(spawnCount,routePoints[level][pickIndex],routePoints[level][pickIndex + 1],2,Game.random(4),1,100);
            break;

        case 2:
            // Kill mission shown as an area target at this level's start point.
            this.killsLeft = 20;
            this.targetX = startPoints[level][0];
            this.targetY = startPoints[level][1];
            this.targetKind = 2;
                            
            break;

        case 3:
            this.killsLeft = 30;
            // Final kill mission with no marker; clearTarget resets EntityTable.mode to -1.
            EntityTable.mode = 4;
            break;

        case 4:
            // A single marked entity to reach in a vehicle, followed by a drive to a second point.
            this.phase = 0;
        pickIndex = (Game.random(10))<<1;
            this.spawnCount = 1;
                this.targetIndex = Game.world.spawn(this.spawnCount,routePoints[level][pickIndex],routePoints[level][pickIndex + 1],2,Game.random(4),1,100);
            EntityTable.entities[this.targetIndex][15]= 1; // mark as mission target
            break;

        case 5:
            // Two deliveries, or three when settings[4] is above 1.
            this.repeatCount = (MenuScreen.settings[4]>1) ? 3:2;
            this.phase = 0;
            pickIndex = (Game.random(10))<<1;
            targetIndex = Game.world.spawn(1, routePoints[level][pickIndex], routePoints[level][pickIndex + 1],2,Game.random(4),1,100);
            EntityTable.entities[this.targetIndex][15]= 1; // mark as mission target
            break;
            
        case 6:
             this.spawnCount = 4;
             // Opening mission: four spawned at the fixed point 1476,264.
             this.targetIndex = Game.world.spawn(this.spawnCount,1476,264,2,Game.random(4),0,100);
            break;

        case 7:
             break;
             
            // Any other type skips this sequence entry with the same wrap to 2 and starts nothing.
            default:
                if (++this.cycle[this.level] >= sequence.length)
                        this.cycle[this.level]=2;
                this.state = -1;
                this.active = false;
                break;
        }

        if (this.state >= 0)
        {
            Game.startTransition();
            Game.screenState=13;
        }
    }

public final void onObjectHit(int objectIndex, int objectType)
{
        if (this.active)
        {
            switch (this.state)
            {
            case 2:
            case 3:
                // Only objects of type 4 reduce killsLeft.
                if (objectType == 4) // counts as a kill
                    this.killsLeft--;
                break;
            }
        }
    }


public final void onHitBy(int shooterIndex)
{
        if (this.active)
        {
            switch (this.state)
            {
            case 4:
            case 5:
                // A hit from the index held in Driver.lockIndex during phase 1 fails the mission.
                if (this.phase == 1 && shooterIndex == Driver.lockIndex)
                    abort();
                break;
            }
        }
    }

    // mission tracking, check when player is in correct position if needed
public final void update() {
    if (this.active) {
        // The player position is the vehicle's while Driver.lockIndex is set, otherwise the
        // world's.
        if (Driver.lockIndex != -1) {
            this.playerX = Game.vehicle.getX();
            this.playerY = Game.vehicle.getY();
        }
        else {
            this.playerX = Game.world.getX();
            this.playerY = Game.world.getY();
        }
        switch (this.state) {
            case 0:
                // A square test: both axes must be within 15, so dx 15 with dy 15 passes and dx 16
                // fails.
                if (Math.abs(this.targetX - this.playerX) < 16 && 
                    Math.abs(this.targetY - this.playerY) < 16) {
                    if (this.phase == 0)
                    {
                        pickIndex = ((Game.random(5))<<1);
                        
                        this.targetX = altPointsA[level][pickIndex];
                        this.targetY = altPointsA[level][pickIndex+1];
                        this.targetKind=1;
                        this.phase = 1;
                    }
                    else
                    {
                        nextStep();
                    }
                }
                break;
                
            case 1: // check for target existence
            case 6:
                if (this.targetIndex!=-1)
                {
                // While column 10 of the target is positive the marker follows it; otherwise the
                // step completes.
                if (EntityTable.entities [this.targetIndex][10]>0){
                        this.targetX = EntityTable.entities[this.targetIndex][1];
                        this.targetY = EntityTable.entities[this.targetIndex][2];
                        this.targetKind=0;
                } else {nextStep();}
                }
                break;
                
            case 2:
                if (this.killsLeft < 1){nextStep();}
                break;
                
            case 3:
                 if (this.killsLeft < 1){
                  // Levels 0 to 2 end by unlocking the next level and setting advancePending so
                  // render leaves after the banner. Level 3 switches straight to state 8, which a
                  // later update call handles.
                  if (level<3) {nextStep(); Game.levelTimer=0; unlocked[level+1]=1; waitCount=0;advancePending = true;} 
                  else if (level==3) { outroPending = false; state=8; Game.startTransition(); Game.screenState=13;} // last level: play the outro
                }
                break;
                
            case 4: 
            if (this.phase == 0) 
            {
                    // Reaching the marked entity in a vehicle removes it and sets a waypoint from
                    // altPointsA.
                    if (Math.abs(this.targetX - this.playerX)<16 && Math.abs(this.targetY - this.playerY)<16 && Driver.lockIndex!=-1) {
                   Game.world.remove(this.targetIndex); // remove and make single target of next one
                   this.targetIndex=-1;
                   pickIndex = ((Game.random(5))<<1);
                   this.targetX = altPointsA[level][pickIndex];
                   this.targetY = altPointsA[level][pickIndex+1];
                   this.targetKind=1;
                   this.phase = 1;
                    }
                    else {
                        this.targetX = EntityTable.entities[this.targetIndex][1];
                        this.targetY = EntityTable.entities[this.targetIndex][2];
                        this.targetKind=0;
                        
                        // Losing the target fails the mission.
                        if (EntityTable.entities[this.targetIndex][10]<=0 )
                        {
                            abort();
                        }
                    }
                
            }
            else 
            {
                if (Driver.lockIndex==-1) { // left the vehicle: respawn the target
                this.phase = 0;
                    pickIndex = ((Game.random(10))<<1);
                // The new target appears at the position stored in row 0 of EntityTable.entities.
                this.targetIndex = Game.world.spawn(1,EntityTable.entities[0][1],EntityTable.entities[0][2],2,Game.random(4),1,100);
                this.targetX = EntityTable.entities[this.targetIndex][1];
                this.targetY = EntityTable.entities[this.targetIndex][2];
                this.targetKind=0;
                EntityTable.entities[this.targetIndex][15] = 1; // set new target
  
                }
                else if (Math.abs(this.targetX - this.playerX)<16 && Math.abs(this.targetY - this.playerY)<16)
                {
                // Arrival spawns a type 6 entity at the waypoint with column 7 set to 20;
                // pickIndex holds its index.
                pickIndex =  Game.world.spawn(1,this.  targetX,this.targetY,6,Game.random(4),0,100); EntityTable.entities[pickIndex][7]=20;
                nextStep();
                }
            }
                break;
                
            case 5: // like case 4 but with repeatCount
                if (this.phase == 0) 
                {
                        if (Math.abs(this.targetX - this.playerX)<16 && Math.abs(this.targetY - this.playerY)<16 && Driver.lockIndex!=-1) {
                       Game.world.remove(this.targetIndex); // remove and make single target of next one
                       this.targetIndex=-1;
                        pickIndex = ((Game.random(5))<<1);
                       this.targetX = altPointsB[level][pickIndex];
                       this.targetY = altPointsB[level][pickIndex+1];
                       this.targetKind=1;
                       this.phase = 1;
                        }
                        else {
                            this.targetX = EntityTable.entities[this.targetIndex][1];
                            this.targetY = EntityTable.entities[this.targetIndex][2];
                            this.targetKind=0;
                            if (EntityTable.entities[this.targetIndex][10]<=0)
                            {
                                abort(); 
                            }
                        }

                   
                }
                else 
                {
                    if (Driver.lockIndex==-1) { // left the vehicle: respawn the target
                    this.phase = 0;
                         pickIndex = ((Game.random(10))<<1);
                  this.targetIndex = Game.world.spawn(1,EntityTable.entities[0][1],EntityTable.entities[0][2],2,Game.random(4),1,100);
                    this.targetX = EntityTable.entities[this.targetIndex][1];
                    this.targetY = EntityTable.entities[this.targetIndex][2];
                    this.targetKind = 0;
                    EntityTable.entities[this.targetIndex][15] = 1; // set new target
                      
                    }
                    else if (Math.abs(this.targetX - this.playerX)<16 && Math.abs(this.targetY - this.playerY)<16)
                    {
                        pickIndex =  Game.world.spawn(1,this.targetX,this.targetY,6,Game.random(4),0,100); EntityTable.entities[pickIndex][7]=20;
                    // With repeatCount 2, the first arrival leaves 1 and spawns a fresh target,
                    // and the second reaches 0 and completes the step.
                    if (--this.repeatCount > 0)
                    {
                        this.phase = 0;
                        pickIndex = ((Game.random(10))<<1);
                       this.targetIndex = Game.world.spawn(1, routePoints[level][pickIndex], routePoints[level][pickIndex + 1],2,Game.random(4),1,100);
                       EntityTable.entities[this.targetIndex][15] = 1; // mark as mission target
                       this.targetX = EntityTable.entities[this.targetIndex][1];
                       this.targetY = EntityTable.entities[this.targetIndex][2];
                       this.targetKind = 0;
                    }
                    else
                    {
                        nextStep(); 
                    }
                }
            }
                    break;

            case 7: // completes once the player is in a vehicle

                if (Driver.lockIndex != -1)
                    nextStep();
                break;

                case 8: // outro: back to the menu
                // State 8 ends and resets the level and reopens the menu at its root with screen
                // state 9.
                Game.endLevel();
                Game.resetLevel();
                MenuScreen.resetMenu();
                Game.screenState=9;
            break;
                
        }
        
        if (Game.halted)
            return;
    }
    else
    {
        // free roaming: offer the next mission when the timer runs out
        if(Game.acceptPressed && outroPending){
            // On level 1 with cycle 3 this would start state 1, unless health is above 900, which
            // starts mission 3 instead.
            if (health[level]>900){startState(3); messageTimer=0;}
            else{startState(sequence[cycle[level]]); messageTimer=0;}
        }
        else if (Game.skipPressed)
        {Game.skipPressed=false; 
        }
        else if (Game.cheatPressed) {
            // Each press is counted; from the tenth on, health is set to 1000.
            waitCount++;
            if(waitCount>=10){health[level]=1000; }
            }
        
        if (this.timer <= 0){
            // Offers a mission only while the next level is locked. The banner lasts (1.5 width +
            // 10)/2 frames, 185 at width 240.
            if (unlocked[level+1]==0) {outroPending=true;
            
            messageType =2; messageTimer = ((ScreenSize.width + ((ScreenSize.width)>>1) + 10)>>1); messageX = ScreenSize.width; }
         timer=45; }
    }
}

/**
 * True when the square of half-size radius around x,y overlaps the camera view, edges included.
 */
public final boolean isNear(final int x, final int y,final int radius)
{
                if (x-radius<=Camera.viewRight && x+radius>= Camera.viewLeft && 
                    y-radius<= Camera.viewBottom &&  y+radius>= Camera.viewTop )
                return true;
                 else return false;
}

static int clampedX=0;
    static int clampedY=0;
    
    
/**
 * Points near the view are drawn in place, and areas within 480 of the view are not drawn;
 * anything else gets a marker at the nearest screen edge.
 */
public final void drawTarget()
{ // off-screen targets get a marker clamped to the viewport edge
                    if (this.targetKind!=-1){
                      if (Driver.lockIndex != -1)
                                {
                                 playerX = Game.vehicle.getX();
                                 playerY = Game.vehicle.getY();
                }

            else
            {

                 playerX = Game.world.getX(); 
                 playerY = Game.world.getY();
            }

                if (this.targetKind < 2 && isNear(this.targetX,this.targetY,8)) {
                 Game.renderer.drawMarker(this.targetX,this.targetY,8,0xff0000);
                }
                else
                if (this.targetKind >= 2 && isNear(this.targetX,this.targetY,480)){/* skipRender*/ }
                else {
                        Game.renderer.setClip(0,0,ScreenSize.width,ScreenSize.height);
                        // The offset from the camera centre is clamped to ±offsetX and ±offsetY,
                        // then shifted into screen coordinates. With offsetX 120, a target 500
                        // right of centre lands at x 240.
                        clampedX =this.targetX- Camera.centerX;  clampedY = this.targetY-Camera.centerY;
                        if (clampedX < -Camera.offsetX)
                            clampedX = -Camera.offsetX;
                        if (clampedY < -Camera.offsetY)
                            clampedY = -Camera.offsetY;
                        if (clampedX > Camera.offsetX)
                            clampedX = Camera.offsetX;
                        if (clampedY > Camera.offsetY)
                            clampedY = Camera.offsetY;
                    Game.renderer.drawEdgeMarker(Camera.offsetX+clampedX, Camera.offsetY + clampedY,8,0xff0000);
                }
            }
            
        }

public final void render()
    {
    // Messages 0, 1, 2 and 4 scroll along a top bar. Message 3 is a fixed bottom bar whose soft
    // key texts swap sides when ScreenSize.softKeysSwapped is set.
    if (this.messageTimer > 0)
{
        this.messageTimer--;
        Game.renderer.setClip(0,0,ScreenSize.width,ScreenSize.height);
        switch (this.messageType)
        {
        case 0: 
        
            Game.renderer.setColor(0x666666);
            Game.renderer.fillRect(0,0,ScreenSize.width,Game.font.getHeight()+2);
            Game.renderer.setColor(0xffffff);
            
            Game.renderer.drawString(labels[0]+" "+labels[2], this.messageX, 1, 0,Game.font);
            this.messageX-=4;
            break;
        case 1:
        
            Game.renderer.setColor(0x666666);
            Game.renderer.fillRect(0, 0, ScreenSize.width, Game.font.getHeight()+2);
            Game.renderer.setColor(0xffffff);
           
            Game.renderer.drawString(labels[0]+" "+labels[1], this.messageX, 1, 0,Game.font);
            this.messageX-=4;
            break;
        case 2:
        
            Game.renderer.setColor(0x666666);
            Game.renderer.fillRect(0, 0, ScreenSize.width, Game.font.getHeight()+2);
            Game.renderer.setColor(0xffffff);
          
            Game.renderer.drawString(labels[0]+" "+labels[3], this.messageX, 1, 0,Game.font);
            this.messageX-=4;
            break;
            
        case 3:
             Game.renderer.setColor(0x666666);
             Game.renderer.fillRect(0, ScreenSize.height-Game.font.getHeight()-2, ScreenSize.width, Game.font.getHeight()+2);
            Game.renderer.setColor(0xffffff);
       
        
            if (ScreenSize.softKeysSwapped)
            {
            Game.renderer.drawString(Game.softKeyTexts[12], 0, ScreenSize.height-Game.font.getHeight()-1, 0, Game.font);
            Game.renderer.drawString(Game.softKeyTexts[15], ScreenSize.width, ScreenSize.height-Game.font.getHeight()-1, 24,Game.font);
            }
            else
            {
            Game.renderer.drawString(Game.softKeyTexts[15], 0, ScreenSize.height-Game.font.getHeight()-1, 0, Game.font);
            Game.renderer.drawString(Game.softKeyTexts[12], ScreenSize.width, ScreenSize.height-Game.font.getHeight()-1, 24,Game.font);
            }
                                    
            break;
          
            
        case 4:
        
            Game.renderer.setColor(0x666666);
            Game.renderer.fillRect(0, 0, ScreenSize.width, Game.font.getHeight()+2);
            Game.renderer.setColor(0xffffff);
                       
            Game.renderer.drawString(labels[4], this.messageX, 1, 0 ,Game.font);
            this.messageX -= 4;
            break;
        }
    }
    else if (this.advancePending)
    {
        // The level change waits until messageTimer is spent, so the completion banner is seen
        // first.
        Game.endLevel();
        Game.resetLevel();
        MenuScreen.resetMenu();
         Game.screenState=9;
    }
    
      // Visible only while a kill mission has set killsLeft, since clearTarget resets it to -1.
      if (this.killsLeft > -1)
     {
        Game.renderer.setColor(0xFFFFFF);
        Game.renderer.drawString("[" + this.killsLeft + "]", ScreenSize.width - 20, ScreenSize.height - 20, 17, Game.font);
     }
        
    }

/**
 * Counts presses of Game.cheatPressed in free roam.
 */
static int waitCount;
/**
 * Scratch shared by several methods: a point index, or the index returned by a spawn.
 */
static int pickIndex =0;
static int spawnCount =0;
/**
 * Deliveries left in state 5.
 */
static int repeatCount=0;
}
