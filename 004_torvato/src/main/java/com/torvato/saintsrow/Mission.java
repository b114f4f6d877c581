/*
 * Runs one mission at a time: each call to update checks the active mission's win or fail rule
 * against the player position, and while no mission runs it posts an offer that the # key accepts.
 * All state sits in static fields shared by every instance, so startMission, clearMission,
 * completeMission and abortMission hand data to update, drawMarker and drawHud through them.
 * Targets are either actors spawned through GameView.worldState and read back from
 * ActorPool.actors rows, or fixed points from the per-area coordinate tables. Completing or
 * aborting changes the area health and queues a scrolling message that drawHud shows and counts
 * down.
 */
package com.torvato.saintsrow;

import com.torvato.NovusX.TileMapRenderer;
import javax.microedition.lcdui.Graphics;

public final class Mission {
  
  /**
   * Reads the player position first, then per mission type checks a 16-unit box on each axis,
   * actor health in column 10, or the kill counter. Example: target at (1000, 500) and player at
   * (1010, 485) give differences 10 and 15, both under 16, so the point counts as reached.
   */
  public final void update() {
    // MISSION IS ACTIVE
    if (active) {
      // Get player position
      if (EntityPool.selectedIndex != -1) {
        // Which source is read depends only on whether EntityPool has a selected index; drawMarker
        // makes the same choice.
        playerX = GameView.playerState.getSelectedX();
        playerY = GameView.playerState.getSelectedY();
      } else {
        playerX = GameView.worldState.getSelectedX();
        playerY = GameView.worldState.getSelectedY();
      }
      switch (type) {
        // Reach two points in a row
        case 0: 
          // Phase 0 heads to a patrol point chosen in startMission; reaching it sends the player
          // to a second point from routeA, and reaching that one completes the mission.
          if (Math.abs(targetX - playerX) < 16 &&
              Math.abs(targetY - playerY) < 16) {
            if (phase == 0) {
              // Doubling makes the index even, so it lands on an x value with its y in the next
              // slot; each routeA row holds five such pairs.
              pointIndex = GameView.randomInt (5) << 1;
              targetX = Mission.routeA[area][pointIndex];
              targetY = Mission.routeA[area][pointIndex+1];
              targetState = 1;
              phase = 1;
            } else
              completeMission();
          }
          break;
        
        // Eliminate the target
        case 1:
        case 6:
          // Nothing is checked while targetIndex is -1, the value clearMission leaves.
          if (targetIndex != -1) {
            // Killed target
            if (ActorPool.actors[targetIndex][10] <= 0)
              completeMission();
            // Target is alive
            else {
              // The marker follows the living target by copying its position columns 1 and 2 each
              // frame; targetState 0 marks an actor-bound target for drawMarker.
              targetX = ActorPool.actors[targetIndex][1];
              targetY = ActorPool.actors[targetIndex][2];
              targetState = 0;
            }
          }
          break;
        
        // Kill count
        case 2:
          // killsLeft is counted down in onEvent, so this only notices the zero reached there.
          if (killsLeft < 1) {
            completeMission();
          }
          break;
        
        // Area mission
        case 3:
          // Test for completion of the area
          if (killsLeft < 1) {
            // Areas 0 to 2 unlock the next area and set exitPending, which makes drawHud save and
            // leave once the completion message has finished scrolling.
            if (area < 3) {
              completeMission();
              GameView.suspicion = 0;
              unlocked[area + 1] = 1;
              exitPending = true;
            } else if (area == 3) {
              // Last area done - save game and return to the menu
              failed = false;
              // The last area switches to type 8 while active stays true, so the next update runs
              // the save-and-menu branch after screen 13 has been shown.
              type = 8;
              GameView.resetScroll();
              GameView.screenState = 13;
            }
          }
          break;
          
        // Pick up the target, then reach a point
        case 4:
          // Phase 0 is reaching the spawned actor; phase 1 is carrying it to a routeA point.
          if (phase == 0) {
            // Check if player reached the target
            if (Math.abs(targetX - playerX) < 16 &&
                Math.abs(targetY - playerY) < 16 &&
                EntityPool.selectedIndex != -1) {
              // The picked-up actor's slot is freed and targetIndex cleared, so clearMission later
              // leaves that slot alone.
              GameView.worldState.releaseSlot(targetIndex);
              targetIndex = -1;
              pointIndex = GameView.randomInt (5) << 1;
              targetX = Mission.routeA[area][pointIndex];
              targetY = Mission.routeA[area][pointIndex+1];
              targetState = 1;
              phase = 1;
            // Follow the target
            } else {
              // Losing the target before pickup aborts the mission with the health penalty from
              // abortMission.
              targetX = ActorPool.actors[targetIndex][1];
              targetY = ActorPool.actors[targetIndex][2];
              targetState = 0;
              // Target died
              if (ActorPool.actors[targetIndex][10] <= 0) {
                abortMission();
              }
            }
          // Heading to destination
          } else {
            // No entity selected: respawn the target at actor 0
            if (EntityPool.selectedIndex == -1) {
              // Losing the selection during delivery drops back to phase 0 with a new target
              // spawned at actor 0's position, which must be picked up again.
              phase = 0;
              pointIndex = GameView.randomInt (10) << 1;
              targetIndex = GameView.worldState.spawnActor (
                1,
                ActorPool.actors[0][1],
                ActorPool.actors[0][2],
                2,
                GameView.randomInt (4),
                1, 100);
              targetX = ActorPool.actors[targetIndex][1];
              targetY = ActorPool.actors[targetIndex][2];
              targetState = 0;
              ActorPool.actors[targetIndex][15] = 1;
            // Has reached destination
            } else if (Math.abs(targetX - playerX) < 16 &&
                       Math.abs(targetY - playerY) < 16) {
              // pointIndex is reused to hold the index of the actor spawned at the drop-off point,
              // whose column 7 is then set to 20.
              pointIndex = GameView.worldState.spawnActor (
                1,
                targetX,
                targetY,
                6,
                GameView.randomInt (4),
                0, 100);
              ActorPool.actors[pointIndex][7] = 20;
              completeMission();
            }
          }
          break;
        
        // Pick up targets, then reach a point, in several waves
        case 5:
          // Same flow as type 4, but destinations come from routeB and a delivery only ends the
          // mission when no waves remain.
          if (phase == 0) {
            // Check if player reached the target
            if (Math.abs(targetX - playerX) < 16 &&
                Math.abs(targetY - playerY) < 16 &&
                EntityPool.selectedIndex != -1) {
              GameView.worldState.releaseSlot(targetIndex);
              targetIndex = -1;
              pointIndex = GameView.randomInt (5) << 1;
              targetX = Mission.routeB[area][pointIndex];
              targetY = Mission.routeB[area][pointIndex+1];
              targetState = 1;
              phase = 1;
            // Follow the target
            } else {
              targetX = ActorPool.actors[targetIndex][1];
              targetY = ActorPool.actors[targetIndex][2];
              targetState = 0;
              // Target died
              if (ActorPool.actors[targetIndex][10] <= 0) {
                abortMission();
              }
            }
          // Heading to destination
          } else {
            // No entity selected: respawn the target at actor 0
            if (EntityPool.selectedIndex == -1) {
              phase = 0;
              pointIndex = GameView.randomInt (10) << 1;
              targetIndex = GameView.worldState.spawnActor (
                1,
                ActorPool.actors[0][1],
                ActorPool.actors[0][2],
                2,
                GameView.randomInt (4),
                1, 100);
              targetX = ActorPool.actors[targetIndex][1];
              targetY = ActorPool.actors[targetIndex][2];
              targetState = 0;
              ActorPool.actors[targetIndex][15] = 1;
            // Has reached destination
            } else if (Math.abs(targetX - playerX) < 16 &&
                       Math.abs(targetY - playerY) < 16) {
              pointIndex = GameView.worldState.spawnActor (
                1,
                targetX,
                targetY,
                6,
                GameView.randomInt (4),
                0, 100);
              ActorPool.actors[pointIndex][7] = 20;
              
              // With remainingWaves 3, the first two deliveries each spawn a new target at a
              // random patrol point and the third completes; with 2, only one extra target is
              // spawned.
              remainingWaves--;
              // Start new wave
              if (remainingWaves > 0) {
                phase = 0;
                pointIndex = GameView.randomInt (10) << 1;
                targetIndex = GameView.worldState.spawnActor (
                  1,
                  Mission.patrolPoints[area][pointIndex],
                  Mission.patrolPoints[area][pointIndex+1],
                  2,
                  GameView.randomInt (4),
                  1, 100);
                ActorPool.actors[targetIndex][15] = 1;
              targetX = ActorPool.actors[targetIndex][1];
              targetY = ActorPool.actors[targetIndex][2];
              targetState = 0;
              // Mission complete
              } else {
                completeMission();
              }
            }
          }
          break;
          
        // Complete once an entity is selected
        case 7:
          // Type 7 spawns nothing and ends as soon as any entity is selected.
          if (EntityPool.selectedIndex != -1) {
            completeMission();
          }
          break;
        
        // Save and leave after the last area
        case 8:
          // Type 8 is set only by the last-area branch above; it saves map and game, resets
          // MenuScreen and sets screen state 9.
          GameView.saveMapState();
          GameView.saveGame();
          MenuScreen.resetMenu();
          GameView.screenState = 9;
          break;
      }
      if (GameView.starPressed) {
        return;
      }
    // MISSION NOT ACTIVE
    } else {
      // Accept the offered mission (# button)
      if (GameView.poundPressed && failed) {
        // Start the area mission if health is high enough
        if (health[area] > 900) {
          // An offer is accepted only while failed is true, which the cooldown branch below sets
          // when posting; health above 900 in the current area picks the area mission over the
          // next entry in missionOrder.
          startMission (3);
          messageTimer = 0;
        // Start next mission
        } else {
          // variant[area] walks missionOrder, and completeMission advances it.
          startMission(missionOrder[variant[area]]);
          messageTimer = 0;
        }
      } else if (GameView.key3Pressed) {
        GameView.key3Pressed = false;
      }
      // Time to offer a mission
      if (cooldown <= 0) {
        // Next area still locked
        if (unlocked[area + 1] == 0) {
          // Offers are posted only while the next area is still locked; the 101-frame timer with
          // messageX 128 starts the offer text scrolling in from the right edge.
          failed = true;
          messageType = 2;
          messageTimer = 101;
          messageX = 128;
        }
        // Wait before next post
        cooldown = 45;
      }
    }
  }
  
  /**
   * True when the square of half-size range around (x, y) overlaps the current view rectangle; the
   * comparisons are inclusive, so touching edges count.
   */
  public final boolean isNear (int x, int y, int range) {
    if (x-range <= TileMapRenderer.viewRight
        && x+range >= TileMapRenderer.viewLeft
        && y-range <= TileMapRenderer.viewBottom
        && y+range >= TileMapRenderer.viewTop) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Shows a circle on the target itself when a near target is in view, otherwise a circle pinned
   * to the screen edge in the target's direction.
   */
  public final void drawMarker () {
    // Targeter is inactive
    if (targetState == -1)
      return;
    // Get player position
    if (EntityPool.selectedIndex != -1) {
      playerX = GameView.playerState.getSelectedX();
      playerY = GameView.playerState.getSelectedY();
    } else {
      playerX = GameView.worldState.getSelectedX();
      playerY = GameView.worldState.getSelectedY();
    }
    // Show red circle on top of a visible target
    if (targetState < 2 && isNear (targetX, targetY, 8)) {
      // The circle is drawn in map coordinates, so it sits on the target.
      GameView.tileMap.fillCircleOnMap (targetX, targetY, 8, 0xFF0000);
      return;
    }
    // Ignore marker for far targets that are near
    if (targetState >= 2 && isNear (targetX, targetY, 16 * 30)) {
      // Far targets get no edge marker once within 480 units (16 times 30) of the view.
      return;
    }
    // The offset from the view centre is clamped to plus or minus originX and originY, then added
    // back to the origin, so a target far to the right is drawn at x equal to twice originX.
    GameView.tileMap.setClip (0, 0, 128, 160);
    // Target is off-screen
    viewX = targetX - TileMapRenderer.centerX;
    viewY = targetY - TileMapRenderer.centerY;
    // Clamp to the left
    if (viewX < -TileMapRenderer.originX)
      viewX = -TileMapRenderer.originX;
    // Clamp to the top
    if (viewY < -TileMapRenderer.originY)
      viewY = -TileMapRenderer.originY;
    // Clamp to the right
    if (viewX > TileMapRenderer.originX)
      viewX = TileMapRenderer.originX;
    // Clamp to the bottom
    if (viewY > TileMapRenderer.originY)
      viewY = TileMapRenderer.originY;
    // Draw circle
    GameView.tileMap.fillCircle (
      TileMapRenderer.originX + viewX,
      TileMapRenderer.originY + viewY,
      8, 0xFF0000);
  }
  
  /**
   * Draws at most one message per call, chosen by messageType, moving scrolling text 4 pixels left
   * each frame; the kill counter is drawn independently while killsLeft is not -1.
   */
  public final void drawHud () {
    // Draw scrolling message while its timer runs
    if (messageTimer > 0) {
      // The timer sets the display length: with 69 frames from x 128, the text ends at 128 - 4 *
      // 69 = -148.
      messageTimer--;
      GameView.tileMap.setClip (0, 0, 128, 160);
      // messageParts[0] is joined with a part chosen by the case: 2 after an abort, 1 after
      // completion, 3 for an offer, while 4 stands alone after an area mission.
      switch (messageType) {
        // After an aborted mission
        case 0:
          GameView.tileMap.setColor (0x666666);
          GameView.tileMap.fillRect (0, 0, 128, GameView.smallFont.getHeight () + 2);
          GameView.tileMap.setColor (0xFFFFFF);
          GameView.tileMap.drawStringWithFont (
            messageParts[0] + " " + messageParts[2],
            messageX, 1, 0,
            GameView.smallFont);
          messageX -= 4;
          break;
        // After a completed mission
        case 1:
          GameView.tileMap.setColor (0x666666);
          GameView.tileMap.fillRect (0, 0, 128, GameView.smallFont.getHeight () + 2);
          GameView.tileMap.setColor (0xFFFFFF);
          GameView.tileMap.drawStringWithFont (
            messageParts[0] + " " + messageParts[1],
            messageX, 1, 0,
            GameView.smallFont);
          messageX -= 4;
          break;
        // Mission offered
        case 2:
          GameView.tileMap.setColor (0x666666);
          GameView.tileMap.fillRect (0, 0, 128, GameView.smallFont.getHeight () + 2);
          GameView.tileMap.setColor (0xFFFFFF);
          GameView.tileMap.drawStringWithFont (
            messageParts[0] + " " + messageParts[3],
            messageX, 1, 0,
            GameView.smallFont);
          messageX -= 4;
          break;
        // Soft key labels
        case 3:
          // Soft key labels are drawn at the bottom without scrolling, with entries 12 and 15
          // swapped between left and right when softKeysNormal is false.
          GameView.tileMap.setColor (0x666666);
          GameView.tileMap.fillRect (0, 160 - GameView.smallFont.getHeight() - 2,
                                     128, GameView.smallFont.getHeight() + 2);
          GameView.tileMap.setColor (0xFFFFFF);
          if (GameView.softKeysNormal) {
            GameView.tileMap.drawStringWithFont (
              GameView.softKeyLabels[12],
              0, 160 - GameView.smallFont.getHeight() - 1,
              0,
              GameView.smallFont);
            GameView.tileMap.drawStringWithFont (
              GameView.softKeyLabels[15],
              128, 160 - GameView.smallFont.getHeight() - 1,
              Graphics.RIGHT | Graphics.TOP,
              GameView.smallFont);
          } else {
            GameView.tileMap.drawStringWithFont (
              GameView.softKeyLabels[15],
              0, 160 - GameView.smallFont.getHeight() - 1,
              0,
              GameView.smallFont);
            GameView.tileMap.drawStringWithFont (
              GameView.softKeyLabels[12],
              128, 160 - GameView.smallFont.getHeight() - 1,
              Graphics.RIGHT | Graphics.TOP,
              GameView.smallFont);
          }
          break;
        // After the area mission
        case 4:
          GameView.tileMap.setColor (0x666666);
          GameView.tileMap.fillRect (0, 0, 128, GameView.smallFont.getHeight () + 2);
          GameView.tileMap.setColor (0xFFFFFF);
          GameView.tileMap.drawStringWithFont (
            messageParts[4],
            messageX, 1, 0,
            GameView.smallFont);
          messageX -= 4;
          break;
      }
    // Delayed exit of mission
    } else if (Mission.exitPending) {
      // Save
      GameView.saveMapState ();
      // Runs only once the message timer is 0, so the area-complete text is seen before saving;
      // reset clears exitPending.
      GameView.saveGame ();
      MenuScreen.resetMenu ();
      GameView.screenState = 9;
    }
    // Draw kill count target
    if (killsLeft > -1) {
      // killsLeft -1 means no counter; kill-count missions show the remaining number near the
      // lower right.
      GameView.tileMap.setColor (0xFFFFFF);
      GameView.tileMap.drawStringWithFont (
        "[" + killsLeft + "]",
        108, 140, Graphics.HCENTER | Graphics.TOP, GameView.smallFont);
    }
  }

  /**
   * Clears any mission and the exit flag, shows the soft key labels for 50 frames, and in area 0
   * starts the type 6 mission at once while variant[0] still points at it.
   */
  public final void reset () {
    // Cancel any current mission
    clearMission ();
    // Reset cooldown (for posting)
    cooldown = 8;
    // Show the soft key labels
    messageType = 3;
    // Reset message timer
    messageTimer = 50;
    // Clear exit state
    exitPending = false;
    GameView.barTimer = 0;
    // Mission is ready to be posted
    if (area == 0 && missionOrder[variant[area]] == 6)
      startMission (missionOrder[variant[area]]);
  }

  /**
   * Adjust health
   */
  public final void adjustHealth (int pValue) {
    // Change the health
    health[area] += pValue;
    // Adjust over max health level
    if (health[area] > 1024) {
      // Health is kept in 0 to 1024 and clamped changes skip damageFlash: 1000 plus 128 gives 1024
      // with no flash, while 500 minus 32 gives 468 and flashes -32.
      health[area] = 1024;
    // Adjust negative health level
    } else if (health[area] < 0) {
      health[area] = 0;
    // Adjust without over/under
    } else {
      GameView.damageFlash = pValue;
    }
  }
  
  /**
   * Ends any mission without reward or penalty; fields return to their -1 sentinels, killsLeft -1
   * hides the counter, and forcedSpawnType -1 lifts the area mission's forced spawn type.
   */
  public final void clearMission () {
    Mission.active = false;
    Mission.type = -1;
    Mission.phase = -1;
    Mission.remainingWaves = 0;
    // Release a target still in state 2
    if (targetIndex != -1 && ActorPool.actors[targetIndex][3] == 2) {
      // A target actor still in column-3 state 2 is switched to 1 and counted in
      // activeShooterCount before its index is dropped.
      ActorPool.actors[targetIndex][3] = 1;
      ActorPool.activeShooterCount++;
    }
    Mission.targetIndex = -1;
    Mission.targetX = -1;
    Mission.targetY = -1;
    targetState = -1;
    // Clear kill count target
    killsLeft = -1;
    // Disable forced spawn
    ActorPool.forcedSpawnType = -1;
    ActorPool.updateActiveCount ();
  }
  
  /**
   * Rewards 128 health and queues a 69-frame message, choosing the area text while type is still
   * 3; this check must come before clearMission, which resets type to -1.
   */
  public final void completeMission () {
    // Adjust health level
    adjustHealth (128);
    if (type == 3) {
      messageType = 4;
    } else {
      messageType = 1;
    }
    // Clear current mission
    clearMission ();
    // Iterate mission order
    variant[area]++;
    // Wrap to the third mission of the order
    if (variant[area] >= missionOrder.length) {
      // Wrapping to 2 means entries 0 and 1 (types 6 and 7) run once and the cycle then repeats
      // from type 0: variant 6 plus 1 is 7, equal to the length, so it becomes 2.
      variant[area] = 2;
    }
    messageTimer = 69;
    messageX = 128;
    // Set cooldown for posting new
    cooldown = 10;
    failed = false;
  }
  
  /**
   * Does nothing when no mission is active; otherwise costs 32 health and shows the abort message
   * for 69 frames.
   */
  public final void abortMission () {
    if (active) {
      // Adjust health level if mission active
      adjustHealth (-32);
      // Clear mission data
      clearMission ();
      // Show mission aborted
      messageType = 0;
      messageTimer = 69;
      messageX = 128;
      // Set cooldown for posting new
      cooldown = 10;
      failed = false;
    }
  }

  /**
   * Start a mission
   */
  public final void startMission (int pMissionType) {
    // An active mission is aborted first, so replacing a mission costs 32 health like any abort.
    failed = false;
    // Delete old mission
    if (active)
      abortMission ();
    // Set type
    type = pMissionType;
    // Enable mission
    active = true;
    
    // Each case places the target: patrol points for types 0, 1, 4 and 5, a fixed spot for type 6,
    // and the area exit point for type 2.
    switch (type) {
      // Two points in a row
      case 0:
        phase = 0;
        pointIndex = GameView.randomInt (10) << 1;
        targetX = Mission.patrolPoints[area][pointIndex];
        targetY = Mission.patrolPoints[area][pointIndex+1];
        targetState = 1;
        break;
  
      // Random target group
      case 1:
        // Set random target
        pointIndex = GameView.randomInt (10) << 1;
        // spawnCount is 2 or 4 when randomInt(2) returns 0 or 1.
        spawnCount = (GameView.randomInt(2) + 1) << 1;
        targetIndex = GameView.worldState.spawnActor (
          spawnCount,
          Mission.patrolPoints[area][pointIndex],
          Mission.patrolPoints[area][pointIndex+1],
          2,
          GameView.randomInt (4),
          1, 100);
        break;
  
      // Fixed target
      case 6:
        spawnCount = 4;
        targetIndex = GameView.worldState.spawnActor (
          spawnCount,
          1476,
          264,
          2,
          GameView.randomInt (4),
          0, 100);
        break;

      // Kill count
      case 2:
        // Initialize kill count
        killsLeft = 20;
        targetX = Mission.exitPoints[area][0];
        targetY = Mission.exitPoints[area][1];
        // targetState 2 means drawMarker never circles this point on the map and shows the edge
        // marker only while the point is more than 480 units outside the view.
        targetState = 2;
        break;
  
      // Area mission
      case 3:
        // Initialize kill count
        killsLeft = 30;
        // Force the spawn type
        ActorPool.forcedSpawnType = 4;
        break;
      
      case 7:
        break;
  
      // Pick up the target
      case 4:
        phase = 0;
        pointIndex = GameView.randomInt (10) << 1;
        spawnCount = 1;
        targetIndex = GameView.worldState.spawnActor (
          spawnCount,
          Mission.patrolPoints[area][pointIndex],
          Mission.patrolPoints[area][pointIndex+1],
          2,
          GameView.randomInt (4),
          1, 100);
        ActorPool.actors[targetIndex][15] = 1;
        break;
  
      // Pick up targets in waves
      case 5:
        // Three waves when settings[4] is above 1, else two; see the wave loop in update.
        if (MenuScreen.settings[4] > 1)
          remainingWaves = 3;
        else
          remainingWaves = 2;
        phase = 0;
        pointIndex = GameView.randomInt (10) << 1;
        targetIndex = GameView.worldState.spawnActor (
          1,
          Mission.patrolPoints[area][pointIndex],
          Mission.patrolPoints[area][pointIndex+1],
          2,
          GameView.randomInt (4),
          1, 100);
        ActorPool.actors[targetIndex][15] = 1;
        break;
      
      // Invalid mission
      default:
        // Jump to next mission
        variant[area]++;
        // An unknown type skips to the next missionOrder entry with the same wrap as
        // completeMission and leaves no mission active, so the info screen below is not opened.
        if (variant[area] >= missionOrder.length)
          variant[area] = 2;
        type = -1;
        active = false;
        break;
    }
    
    // Open the mission info screen
    if (type >= 0) {
      GameView.resetScroll ();
      GameView.screenState = 13;
    }
  }
  
  /**
   * Decrements the kill counter of kill-count and area missions when param is 4; other events and
   * inactive missions are ignored.
   */
  public final void onEvent (int pState, int param) {
    if (active) {
      switch (type) {
        case 2:
        case 3:
          if (param == 4)
            killsLeft--;
          break;
      }
    }
  }
  
  public final void onButton (int pButton) {
    if (active) {
      switch (type) {
        case 4:
        case 5:
          // A pButton equal to EntityPool.selectedIndex during delivery of a type 4 or 5 mission
          // aborts it.
          if (phase == 1 && pButton == EntityPool.selectedIndex)
            abortMission ();
          break;
      }
    }
  }

  /**
   * Indexes the per-area rows; the point tables have four rows, while health, unlocked and variant
   * have eight slots, read up to area + 1.
   */
  public static int area = 0;
  public static boolean active = false;
  /**
   * Set true when an offer is posted and false once a mission starts, completes or aborts; update
   * accepts the # key only while it is true.
   */
  public static boolean failed = false;
  public static boolean exitPending = false;
  /**
   * Checked in update while no mission runs; each check at or below 0 resets it to 45.
   */
  public static int cooldown = 5;
  
  // Current event
  public static int type = -1;
  /**
   * ActorPool slot of the mission actor, or -1 when there is none.
   */
  public static int targetIndex = -1;
  public static int phase = -1;
  public static int targetX = -1;
  public static int targetY = -1;
  /**
   * -1 shows no marker, 0 follows an actor, 1 is a fixed point circled when in view, 2 is a far
   * point under drawMarker's 480-unit rule.
   */
  public static int targetState = -1;
  // The player position
  public static int playerX = -1;
  public static int playerY = -1;
  
  // Message state
  public static int messageType = 0;
  public static int messageTimer = 0;
  public static int messageX = 0;
  public static String textTables[][];
  public static String messageParts[];
  
  // Kill counter
  public static int killsLeft = -1;
  
  // Health per area
  public static int health[] = {0, 0, 0, 0, 0, 0, 0, 0};
  // Unlocked areas
  public static int unlocked[] = {1, 0, 0, 0, 0, 0, 0, 0};
  // Next event per area
  public static int variant[] = {0, 2, 2, 2, 2, 2, 2, 2};
  
  /**
   * Walked by variant[area]; areas other than 0 start at index 2, skipping types 6 and 7.
   */
  public static int missionOrder[] = {6, 7, 0, 1, 4, 2, 5};
  public static int anchorPoints[][] = {
    {1392, 696},
    {2292, 588},
    {2568, 216},
    {2388, 1188}
  };
  public static int exitPoints[][] = {
    {2136, 2568},
    {1104, 2640},
    {792, 240},
    {360, 2400}
  };
  
  /**
   * Each row holds ten x,y pairs for one area; an index from randomInt(10) << 1 picks a pair.
   */
  public static int patrolPoints[][] = {
    {
      492, 612,
      1020, 1884,
      1860, 2172,
      612, 2988,
      2484, 2148,
      2076, 2076,
      1140, 2628,
      300, 1908,
      540, 1404,
      2220, 1308
    },
    {
      444, 900,
      732, 468,
      1644, 2652,
      1068, 636,
      1188, 420,
      324, 420,
      1308, 1668,
      540, 1740,
      1092, 1356,
      1836, 324
    },
    {
      2040, 960,
      720, 480,
      912, 168,
      2028, 948,
      1572, 1236,
      1860, 1524,
      2184, 1632,
      1704, 1896,
      1644, 720,
      1932, 1452
    },
    {
      600, 960,
      1344, 2256,
      852, 2100,
      1980, 2556,
      1956, 2244,
      1956, 1812,
      1142, 1478,
      492, 1310,
      1920, 444,
      768, 1120
    }
  };
  
  /**
   * routeA and routeB rows hold five x,y pairs each, used as second-leg or delivery destinations.
   */
  public static int routeA[][] = {
    {204, 1692, 1044, 756, 1680, 360, 600, 2496, 2676, 1212},
    {288, 2016, 264, 1152, 744, 408, 1704, 2184, 552, 1800},
    {2520, 960, 2808, 1968, 2760, 2376, 1248, 888, 1656, 312},
    {2100, 2244, 2112, 444, 672, 1716, 1620, 840, 504, 960}
  };
  public static int routeB[][] = {
    {1056, 756, 108, 2172, 312, 696, 2088, 2088, 900, 2172},
    {324, 252, 996, 636, 1788, 324, 1812, 1428, 1668, 492},
    {2028, 972, 1284, 732, 2832, 804, 1596, 2748, 1692, 1668},
    {1668, 2244, 1956, 2244, 1692, 2556, 2100, 1812, 2124, 444}
  };
  
  /**
   * Also holds a spawned actor index in the delivery branches of update.
   */
  static int pointIndex = 0;
  static int spawnCount = 0;
  static int remainingWaves = 0;
  
  /**
   * Clamped screen-edge offsets computed in drawMarker.
   */
  static int viewX = 0;
  static int viewY = 0;
}
