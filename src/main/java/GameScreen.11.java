import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Game state lives in static arrays indexed by unit slot, and slot 0 is the player in these
 * methods. The numRecords indices used here reach 117, which its 118 entries cover.
 */
public abstract class GameScreen extends FullCn {
   public static int[] numRecords = new int[118];
   public int[] blockers;
   public int[] options;
   public static final String[] texts = new String[36];
   public static byte[][] byteRows2;
   public static int[] actionIds;
   public static int[] posX;
   public static int[] posY;
   public static int[] damageKind;
   public static int[] timers;
   public static int[] direction;
   public static int[] animFrame;
   public static int[] unitStates;
   public static int[] facing;
   public static int[] angleTable;
   public static int[] facingDirs;
   public static int[] damages;
   public static int[] animStarts;
   public static int[] unitCounters;
   public static int[] animSteps;
   public static int[] activeFlag;
   public static int countA2;
   public static int countB;
   public static int[] frameIndexes;
   public static int[] columnTable;
   public static int[] cellTable2;
   public static int[] blockTable;
   public static int blockCount;
   public static int[] actionType;
   public static int[] baseX;
   public static int[] countA;
   public static int[] colorIndexTable;
   public static int[] bonusTable;
   public static int[] enemyKind;
   public static int[] costs;
   public static int[] enemyW;
   public static int[] dataInts;
   public static int[] enemyIndex;
   public static int scrollX;
   public static int scrollY;
   public static int tick;
   public static int enemyCount;
   public static int activeCount;
   public static int bottomIndex;
   public static int actionTimer;
   public static int hudX;
   public static int exitStep;
   public static int attackRangeX;
   public static int actionKey;
   public static int bonusFlag;
   public static int[] flagTable;
   public static int bossHp;
   public static int panelX;
   public static int panelWidth;
   public static int loopIndex;
   public static int curType;
   public static int barHeight;
   public static int absDeltaX;
   public static int absDeltaY;
   public static int loopIndex2;
   public static Image[] uiImages;
   public static Image[] backgroundImages;
   public static int[] slotTable;
   public static int[][] layoutGrid;
   public static int[][] tileGrid;
   public static int[] scoreTable;
   public static final Font hudFont;
   public static int levelValue;
   public static int[] frameTable;

   public void drawPanels() {
      this.setColorIndex(0);
      if (bonusFlag == 1) {
         this.setVolume(4);
      } else {
         this.setVolume(3);
      }

      // A negative index stands for no unit. Setting 38 keeps the "< 39" test true, so the
      // ordinary panel is drawn, and -2 also draws image 5.
      if (bottomIndex >= 0) {
         curType = actionType[bottomIndex];
      } else {
         curType = 38;
      }

      // Types 41 to 43 get their two-image panels, while other types of 39 and above draw nothing
      // on this side.
      if (bottomIndex == -1 || curType < 39) {
         if (scrollX < 63 - panelX) {
            this.drawImage(-scrollX, scrollY, uiImages, attackRangeX);
            if (-scrollX - panelX >= -15 && attackRangeX != 92) {
               this.fillRectangle(panelX, scrollY - 7, -scrollX + 15, scrollY + 75);
            }

            if (bottomIndex >= 0) {
               this.drawImage(-scrollX + 43, scrollY + 46, uiImages, hudX);
               if (hudX == 1) {
                  if (bonusTable[bottomIndex] > 3) {
                     this.drawImage(-scrollX + 43, scrollY + 46, uiImages, 11);
                  }

                  this.drawImage(-scrollX + 43, scrollY + 46, uiImages, 47);
               } else if (bonusTable[bottomIndex] > 3) {
                  this.drawImage(-scrollX + 43, scrollY + 46, uiImages, 9);
               }
            } else if (bottomIndex == -2) {
               this.drawImage(-scrollX, scrollY, uiImages, 5);
            }
         }
      } else if (scrollX < 40 - panelX && bottomIndex >= 0) {
         switch (actionType[bottomIndex]) {
            case 41:
               if (-scrollX - panelX > 0) {
                  this.fillRectangle(panelX, scrollY - 5, -scrollX, scrollY + 50);
               }

               this.drawImage(-scrollX, scrollY, uiImages, 119);
               this.drawImage(-scrollX, scrollY, uiImages, 120);
               break;
            case 42:
               if (-scrollX - panelX + 22 > 0) {
                  this.fillRectangle(panelX, scrollY - 5, -scrollX, scrollY + 50);
               }

               this.drawImage(-scrollX, scrollY, uiImages, 121);
               this.drawImage(-scrollX, scrollY, uiImages, 122);
               break;
            case 43:
               if (-scrollX - panelX > -10) {
                  this.fillRectangle(panelX, scrollY - 5, -scrollX, scrollY + 50);
               }

               this.drawImage(-scrollX, scrollY, uiImages, 119);
               this.drawImage(-scrollX, scrollY, uiImages, 121);
         }
      }

      if (actionTimer >= 0) {
         curType = actionType[actionTimer];
      } else {
         curType = 38;
      }

      // Mirrors the left panel: drawn from tick + 1 with direction 1, with x offsets subtracted
      // instead of added.
      if (actionTimer == -1 || curType < 39) {
         if (scrollX > tick - 63 - panelWidth - panelX) {
            this.drawImageDirected(-scrollX + tick + 1, scrollY, uiImages, actionKey, 1);
            if (-scrollX + tick - 15 < panelX + panelWidth && actionKey != 92) {
               this.fillRectangle(-scrollX + tick - 15, scrollY - 7, panelX + panelWidth, scrollY + 75);
            }

            if (actionTimer >= 0) {
               this.drawImageDirected(-scrollX + tick + 1 - 43, scrollY + 46, uiImages, exitStep, 1);
               if (exitStep == 1) {
                  if (bonusTable[actionTimer] > 3) {
                     this.drawImageDirected(-scrollX + tick + 1 - 43, scrollY + 46, uiImages, 11, 1);
                  }

                  this.drawImageDirected(-scrollX + tick + 1 - 43, scrollY + 46, uiImages, 47, 1);
               } else if (bonusTable[actionTimer] > 3) {
                  this.drawImageDirected(-scrollX + tick + 1 - 43, scrollY + 46, uiImages, 9, 1);
               }
            } else if (actionTimer == -2) {
               this.drawImageDirected(-scrollX + tick + 1, scrollY, uiImages, 5, 1);
            }
         }
      } else if (scrollX > tick - 40 - panelWidth - panelX && actionTimer >= 0) {
         // curType is reused here as the mirrored x position and holds no type after this point.
         curType = -scrollX + tick + 1;
         switch (actionType[actionTimer]) {
            case 41:
               if (curType - panelX < panelWidth) {
                  this.fillRectangle(curType - panelX, scrollY - 5, panelX + panelWidth, scrollY + 50);
               }

               this.drawImageDirected(curType, scrollY, uiImages, 119, 1);
               this.drawImageDirected(curType, scrollY, uiImages, 120, 1);
               break;
            case 42:
               if (curType - panelX < panelWidth) {
                  this.fillRectangle(curType - panelX, scrollY - 5, panelX + panelWidth, scrollY + 50);
               }

               this.drawImageDirected(curType, scrollY, uiImages, 121, 1);
               this.drawImageDirected(curType, scrollY, uiImages, 122, 1);
               break;
            case 43:
               if (curType - panelX < panelWidth) {
                  this.fillRectangle(curType - panelX, scrollY - 5, panelX + panelWidth, scrollY + 50);
               }

               this.drawImageDirected(curType, scrollY, uiImages, 119, 1);
               this.drawImageDirected(curType, scrollY, uiImages, 121, 1);
         }
      }

      // Draws entries from countA2 up to but not including countB. An empty range draws nothing.
      loopIndex2 = countA2;

      while (loopIndex2 < countB) {
         this.drawImageDirected(
            -scrollX + columnTable[loopIndex2],
            scrollY + cellTable2[loopIndex2],
            backgroundImages,
            frameIndexes[loopIndex2],
            (blockTable[loopIndex2] & 2) >> 1
         );
         loopIndex2++;
      }
   }

   /**
    * Returns 1 when the player touches an active item or a block is pending, otherwise 0.
    * numRecords[33] latches the first touch, so later calls return 0 until it is cleared.
    */
   public int checkInteractions() {
      for (int i = 0; i < activeCount; i++) {
         // Kind 5 marks a free slot. The hit box is under 13 on each side of posX[0] and under 9
         // on each side of posY[0].
         if (enemyKind[i] != 5
            && this.absolute(enemyW[i] - posX[0]) < 13
            && this.absolute(dataInts[i] - posY[0]) < 9
            && numRecords[33] == 0) {
            numRecords[33] = 1;
            damageKind[0] = 15;
            timers[0] = 5;
            if (bonusFlag == 0) {
               numRecords[10] = i;
            } else {
               numRecords[33] = 1;
               numRecords[44] = 76;
            }

            return 1;
         }
      }

      if (blockCount != -1 && numRecords[33] == 0) {
         numRecords[33] = 1;
         // The same level code is passed, e.g. 2 and 6 give 206.
         this.onCommand(801, numRecords[111] * 100 + numRecords[91], this.animFrame[blockCount]);
         return 1;
      } else {
         return 0;
      }
   }

   public void updateHitCounters() {
      for (int j = 0; j < enemyCount; j++) {
         if (actionType[j] < 39) {
            if (this.absolute(posX[0] - baseX[j]) < 22 && this.absolute(posY[0] - countA[j]) < 15) {
               // The counter decays instead in three cases: the slot is bottomIndex while
               // facing[0] is 2, it is actionTimer while facing[0] is 1, or numRecords[117] is 1.
               if ((bottomIndex != j || facing[0] != 2) && (actionTimer != j || facing[0] != 1) && numRecords[117] != 1) {
                  // Counters climb to 4. A slot already at 4 or more becomes numRecords[92].
                  if (bonusTable[j] < 4) {
                     bonusTable[j]++;
                     // Returning here leaves numRecords[92] as it was, so at most one counter
                     // rises per call.
                     return;
                  }

                  numRecords[92] = j;
                  return;
               }

               if (bonusTable[j] > 0) {
                  bonusTable[j]--;
               }
            } else if (bonusTable[j] > 0) {
               bonusTable[j]--;
            }
         } else if (colorIndexTable[j] == 2) {
            // Right-hand types use a line relative to tick. At posX = tick the test passes for
            // posY up to 141, and each step right raises that limit by 2.
            if (2 * (posX[bossHp] - tick) + 111 >= posY[bossHp] - 30) {
               bonusTable[j] = 4;
               numRecords[92] = j;
               return;
            }

            bonusTable[j] = 0;
         } else {
            // Left-hand line: at posX 0 the test passes for posY up to 141, and each step right
            // lowers that limit by 2.
            if (-2 * posX[bossHp] + 111 >= posY[bossHp] - 30) {
               bonusTable[j] = 4;
               numRecords[92] = j;
               return;
            }

            bonusTable[j] = 0;
         }
      }

      // Reached only when no slot reached the threshold or passed a line test, so -1 means none
      // this call.
      numRecords[92] = -1;
   }

   public void updateUnitMovement() {
      // 105 caps the search, and the mode reach in absDeltaY can lower it further.
      int minDist = 105;
      int bestIdx = -1;
      this.setPendingFlag();
      if (facing[0] == 1) {
         numRecords[116] = -2;
      } else {
         numRecords[116] = 2;
      }

      // The mode sets reach (absDeltaY), vertical band (barHeight) and close-push distance
      // (absDeltaX). An absDeltaX of -1 means the close push never happens, because an absolute
      // value is never below -1. Other modes keep whatever these statics held from earlier calls.
      switch (numRecords[114]) {
         case 1:
            absDeltaY = 40;
            barHeight = 15;
            absDeltaX = -1;
            numRecords[116] = 0;
            break;
         case 3:
            absDeltaY = 105;
            barHeight = 15;
            absDeltaX = 42;
            break;
         case 4:
            absDeltaY = 135;
            barHeight = 45;
            absDeltaX = 15;
      }

      // Slots 1 to 5 are candidates, and slot 0 is the player.
      loopIndex2 = 1;

      while (loopIndex2 < 6) {
         if (numRecords[114] != 1) {
            activeFlag[loopIndex2] = 2;
         }

         curType = actionIds[loopIndex2];
         // Only units on the side the player faces qualify. This first pass skips type 134, and
         // types 128 and 133 in frames 11..17.
         if (curType <= 135
            && this.absolute(posY[0] - posY[loopIndex2]) < barHeight
            && (facing[0] != 1 || posX[0] >= posX[loopIndex2])
            && (facing[0] != 2 || posX[0] <= posX[loopIndex2])
            && (curType != 128 && curType != 133 || animFrame[loopIndex2] < 11 || animFrame[loopIndex2] > 17)
            && curType != 134) {
            int dist = this.combineScores(posX[0] - posX[loopIndex2], posY[0] - posY[loopIndex2]);
            if (dist < minDist && dist < absDeltaY) {
               minDist = dist;
               bestIdx = loopIndex2;
            }
         }

         loopIndex2++;
      }

      // This fallback pass allows those frames and type 134 but skips damageKind 43.
      if (bestIdx == -1) {
         loopIndex2 = 1;

         while (loopIndex2 < 6) {
            curType = actionIds[loopIndex2];
            if (curType <= 135
               && damageKind[loopIndex2] != 43
               && this.absolute(posY[0] - posY[loopIndex2]) < barHeight
               && (facing[0] != 1 || posX[0] >= posX[loopIndex2])
               && (facing[0] != 2 || posX[0] <= posX[loopIndex2])) {
               int dist = this.combineScores(posX[0] - posX[loopIndex2], posY[0] - posY[loopIndex2]);
               if (dist < minDist && dist < absDeltaY) {
                  minDist = dist;
                  bestIdx = loopIndex2;
               }
            }

            loopIndex2++;
         }
      }

      if (bestIdx != -1) {
         animStarts[bestIdx] = 0;
         // Type 133 is pushed on only 35 of 100 rolls.
         if (actionIds[bestIdx] != 133 || this.randomRange(0, 100) < 35) {
            if (facing[0] == 1) {
               posX[bestIdx] -= numRecords[109];
            } else {
               posX[bestIdx] += numRecords[109];
            }
         }

         if (damageKind[bestIdx] != 61 && actionIds[bestIdx] != 134 && (animFrame[bestIdx] < 14 || animFrame[bestIdx] > 17)) {
            // 3 - facing swaps 1 and 2, so the target turns toward the player.
            facing[bestIdx] = 3 - facing[0];
            direction[bestIdx] = facing[0];
         } else {
            direction[bestIdx] = 3 - facing[0];
         }

         // Moves the target one step further from the player vertically.
         if (posY[bestIdx] < posY[0]) {
            posY[bestIdx]--;
         } else {
            posY[bestIdx]++;
         }

         // From here absDeltaY holds the damage multiplier. It is 2 when the target is inside the
         // close-push distance and gets a second push, otherwise 1.
         absDeltaY = 1;
         if (actionIds[bestIdx] < 134) {
            if (this.absolute(posX[0] - posX[bestIdx]) < absDeltaX) {
               if (facing[0] == 1) {
                  posX[bestIdx] -= numRecords[109];
               } else {
                  posX[bestIdx] += numRecords[109];
               }

               absDeltaY = 2;
               facingDirs[bestIdx] = 3 - facing[0];
            } else {
               facingDirs[bestIdx] = facing[0];
               absDeltaY = 1;
            }

            angleTable[bestIdx] = 3;
         }

         // Type 134 keeps its current damageKind, and any unlisted type gets 31.
         switch (actionIds[bestIdx]) {
            case 128:
            case 133:
               if (animSteps[bestIdx] >= 0) {
                  if (animFrame[bestIdx] >= 11 && animFrame[bestIdx] <= 18) {
                     if (actionIds[bestIdx] == 133 && this.randomRange(0, 100) < 50) {
                        damageKind[bestIdx] = 54;
                        break;
                     }

                     if (animFrame[bestIdx] == 17) {
                        damageKind[bestIdx] = 45;
                        break;
                     }

                     damageKind[bestIdx] = this.randomRange(47, 51);
                     break;
                  }

                  if (actionIds[bestIdx] == 133 && this.randomRange(0, 100) < 30) {
                     damageKind[bestIdx] = 54;
                     break;
                  }

                  switch (numRecords[114]) {
                     case 1:
                        damageKind[bestIdx] = this.randomRange(29, 32);
                        break;
                     case 3:
                        damageKind[bestIdx] = this.randomRange(32, 36);
                        break;
                     case 4:
                        damageKind[bestIdx] = this.randomRange(34, 41);
                  }
               } else if (animFrame[bestIdx] >= 11 && animFrame[bestIdx] <= 18) {
                  if (animFrame[bestIdx] == 17) {
                     damageKind[bestIdx] = 45;
                  } else {
                     damageKind[bestIdx] = this.randomRange(47, 51);
                  }
               } else {
                  damageKind[bestIdx] = this.randomRange(29, 41);
               }
               break;
            case 134:
               break;
            default:
               damageKind[bestIdx] = 31;
               animStarts[bestIdx] = 0;
         }

         // Damage kinds start at 29, so kind 29 reads entry 0 of animationData[76].
         timers[bestIdx] = this.safeByteAt(this.animationData[76], damageKind[bestIdx] - 29);
         // animSteps drops only when bit 1 of blockers is set. Mode 1 ignores the multiplier.
         if (this.getBit(this.blockers, 1) != 0) {
            if (numRecords[114] == 1) {
               animSteps[bestIdx] -= this.randomRange(1, 3);
            } else if (numRecords[114] == 3) {
               animSteps[bestIdx] -= this.randomRange(3, 5) * absDeltaY;
            } else {
               animSteps[bestIdx] -= this.randomRange(2, 9) * absDeltaY;
            }
         }
      }
   }

   public void applyRangedAttacks() {
      // curType holds the reach in front of the player here, not a type: 51, 46 or 120 by mode.
      // Other modes keep the earlier values.
      switch (numRecords[114]) {
         case 0:
            curType = 51;
            barHeight = 21;
            absDeltaX = -1;
            break;
         case 2:
            curType = 46;
            barHeight = 15;
            absDeltaX = -1;
            break;
         case 5:
            curType = 120;
            barHeight = 22;
            absDeltaX = 37;
            if (facing[0] == 1) {
               numRecords[116] = -3;
               break;
            }

            numRecords[116] = 3;
            break;
         default:
            break;
      }

      for (int i = 1; i < 6; i++) {
         if (numRecords[114] == 5) {
            activeFlag[i] = 2;
         }

         if (actionIds[i] <= 135 && damageKind[i] != 43 && this.absolute(posY[0] - posY[i]) < barHeight) {
            int rangeStart;
            int rangeEnd;
            if (facing[0] == 1) {
               rangeStart = posX[0] - curType;
               rangeEnd = posX[0];
               // Every slot inside the vertical band is pushed before the range test. The test
               // below therefore sees the pushed position, and slots that end up outside the range
               // are still moved.
               posX[i] -= numRecords[109];
            } else {
               rangeStart = posX[0];
               rangeEnd = posX[0] + curType;
               posX[i] += numRecords[109];
            }

            // Both ends are exclusive. Facing 2 at posX[0] = 100 in mode 0 hits only 101..150.
            if (posX[i] > rangeStart && posX[i] < rangeEnd) {
               animStarts[i] = 0;
               this.setPendingFlag();
               if (damageKind[i] == 61) {
                  direction[i] = 3 - facing[0];
               } else {
                  facing[i] = 3 - facing[0];
                  direction[i] = facing[0];
               }

               if (posY[i] < posY[0]) {
                  posY[i]--;
               } else {
                  posY[i]++;
               }

               if (this.absolute(posX[0] - posX[i]) < absDeltaX) {
                  facingDirs[i] = 3 - facing[0];
                  absDeltaY = 2;
                  if (facing[0] == 1) {
                     posX[i] -= numRecords[109];
                  } else {
                     posX[i] += numRecords[109];
                  }
               } else {
                  facingDirs[i] = facing[0];
                  absDeltaY = 1;
               }

               angleTable[i] = 3;
               damages[i] = this.randomRange(30, 33);
               switch (actionIds[i]) {
                  case 128:
                  case 133:
                     if (animSteps[i] >= 0) {
                        if (animFrame[i] >= 11 && animFrame[i] <= 18) {
                           if (actionIds[i] == 133 && this.randomRange(0, 100) < 50) {
                              damageKind[i] = 54;
                              break;
                           }

                           if (animFrame[i] == 17) {
                              damageKind[i] = 45;
                              break;
                           }

                           damageKind[i] = this.randomRange(49, 51);
                           break;
                        }

                        if (actionIds[i] == 133 && this.randomRange(0, 100) < 30) {
                           damageKind[i] = 54;
                           break;
                        }

                        switch (numRecords[114]) {
                           case 0:
                              damageKind[i] = this.randomRange(30, 35);
                              break;
                           case 2:
                              damageKind[i] = this.randomRange(32, 36);
                              break;
                           case 5:
                              damageKind[i] = this.randomRange(36, 41);
                        }
                     } else if (animFrame[i] >= 11 && animFrame[i] <= 18) {
                        if (animFrame[i] == 17) {
                           damageKind[i] = 45;
                        } else {
                           damageKind[i] = this.randomRange(49, 51);
                        }
                     } else {
                        damageKind[i] = this.randomRange(32, 41);
                     }
                     break;
                  case 134:
                     break;
                  default:
                     damageKind[i] = 31;
                     animStarts[i] = 0;
               }

               // Uses the same offset of 29 into animationData[76] as the melee path.
               timers[i] = this.safeByteAt(this.animationData[76], damageKind[i] - 29);
               switch (numRecords[114]) {
                  case 0:
                     if (numRecords[101] > 0) {
                        animSteps[i] -= this.randomRange(1, 12);
                     } else {
                        animSteps[i] -= this.randomRange(1, 5);
                     }
                     break;
                  case 2:
                     animSteps[i] -= this.randomRange(5, 10);
                     break;
                  case 5:
                     // Mode 5 damage grows as the target gets closer. A combined distance of 10
                     // adds (34 - 10) / 3 = 8 on top of the 3..5 roll, and at 34 or more the bonus
                     // is 0. Another 100 is taken when numRecords[76] is 1.
                     animSteps[i] -= this.randomRange(3, 5) + this.maxOf(0, 34 - this.combineScores(posX[0] - posX[i], posY[0] - posY[i])) / 3;
                     if (numRecords[76] == 1) {
                        animSteps[i] -= 100;
                     }
               }
            }
         }
      }
   }

   /**
    * The effect plays on every call, even when nothing spawns.
    */
   public void spawnUnit() {
      this.playEffect(8);
      if (this.getBit(this.blockers, 1) != 0) {
         // By default the unit is appended at activeCount. The first slot of kind 5 is reused
         // instead.
         absDeltaX = activeCount;

         for (loopIndex = 0; loopIndex < activeCount; loopIndex++) {
            if (enemyKind[loopIndex] == 5) {
               absDeltaX = loopIndex;
               break;
            }
         }

         // The chosen slot is always 2 or lower. When activeCount is at most 2, the append slot is
         // activeCount itself. Otherwise a slot of kind 5 must exist at index 0..2.
         if (activeCount <= 2 || absDeltaX <= 2) {
            curType = -1;
            // The level code is numRecords[111] * 100 + numRecords[91], so 8 and 13 give 813. The
            // three listed codes drop one fixed item while its options entry is still 0.
            switch (numRecords[111] * 100 + numRecords[91]) {
               case 113:
                  if (this.options[77] == 0) {
                     curType = 77;
                  }
                  break;
               case 206:
                  if (this.options[36] == 0) {
                     curType = 36;
                     // Setting numRecords[117] stops updateHitCounters from raising counters for
                     // types below 39.
                     numRecords[117] = 1;
                  }
                  break;
               case 813:
                  if (this.options[30] == 0) {
                     curType = 30;
                  }
                  break;
               default:
                  barHeight = this.randomRange(0, 100);
                  // Levels 12 to 16 use their own table for rolls below 25. Elsewhere, rolls of 80
                  // or more spawn nothing.
                  if (numRecords[111] < 12 || numRecords[111] > 16 || barHeight >= 25) {
                     if (barHeight < 80) {
                        // A roll below 8 gives 0, 8..10 gives 1, 11..12 gives 2 and anything
                        // higher gives 3. Adding 116 then maps these to 116..119.
                        curType = this.randomRange(0, 16);
                        if (curType < 8) {
                           curType = 0;
                        } else if (curType < 11) {
                           curType = 1;
                        } else if (curType < 13) {
                           curType = 2;
                        } else {
                           curType = 3;
                        }

                        curType += 116;
                        this.clearFlag(curType);
                     }
                  } else {
                     if (barHeight < 20 && numRecords[111] % 2 == 0) {
                        if (numRecords[111] == 12) {
                           curType = 46;
                        } else if (numRecords[111] == 14) {
                           if (this.randomRange(0, 100) < 35) {
                              curType = 50;
                           } else {
                              curType = 47;
                           }
                        } else {
                           curType = 48;
                        }
                     } else {
                        curType = 46 + this.randomRange(0, 3);
                     }

                     // An item already marked 1 in options ends the call without spawning.
                     if (this.options[curType] == 1) {
                        return;
                     }
                  }
            }

            if (curType > 0) {
               // byteRows2[0] holds rows of three bytes with the kind first. The index of the
               // first matching row among 113 is stored.
               for (loopIndex = 0; loopIndex < 113; loopIndex++) {
                  barHeight = this.safeByteAt(this.byteRows2[0], loopIndex * 3);
                  if (barHeight == curType) {
                     enemyIndex[absDeltaX] = loopIndex;
                     enemyKind[absDeltaX] = barHeight;
                     break;
                  }
               }

               // The unit appears 3 to the right of posX[bossHp], at the same posY.
               enemyW[absDeltaX] = posX[bossHp] + 3;
               dataInts[absDeltaX] = posY[bossHp];
               costs[absDeltaX] = this.safeByteAt(this.animationData[67], enemyKind[absDeltaX]);
               // activeCount grows only when appending, not when a freed slot is reused.
               if (absDeltaX == activeCount) {
                  activeCount++;
               }
            }
         }
      }
   }
}
