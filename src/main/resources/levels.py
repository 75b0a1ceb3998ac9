#!/usr/bin/env python3
"""Builds the level data data1..4.dat and the sprite table test.dat beside this file.

Run it after editing a table below: python3 src/main/resources/levels.py
The formats are those GameScreen.loadLevel and GameCanvas read. Rooms, doors, exits and
objects are numbered per level; levelRanges (GameScreen) gives each level its slice of every
file. Each door and exit of a slice must be in one of the level's rooms, since the map is drawn
from all of them; objects left over are 0xFF, which matches no room.
"""
import os
import struct

HERE = os.path.dirname(os.path.abspath(__file__))

# GameScreen.levelRanges: the first room, door, exit and object of each level.
RANGES = [(0, 0, 0, 0), (14, 14, 1, 28), (26, 26, 2, 49), (35, 36, 3, 64), (54, 54, 6, 106),
          (55, 54, 7, 107), (80, 80, 9, 196), (81, 80, 10, 197), (98, 96, 12, 227),
          (99, 96, 13, 228), (115, 111, 15, 260), (116, 111, 16, 260), (138, 133, 18, 325),
          (140, 133, 20, 325), (152, 144, 22, 360), (153, 144, 23, 360), (169, 159, 25, 391),
          (170, 159, 26, 392), (182, 170, 28, 428), (183, 170, 29, 428), (184, 170, 30, 429),
          (185, 170, 31, 429), (191, 175, 32, 465)]

# Door sides and types (data2). A door joins room A's side to room B, which gets the opposite
# side: 1 left, 2 right, 3 top, 4 bottom. Type 11 opens once the game has begun, 18 asks for the
# seven-digit code, 19 is the lift (in a room of type 5, with item 30), 21..38 want that item.
LEFT, RIGHT, TOP = 1, 2, 3
PLAIN, CODE, LIFT = 11, 18, 19

# Object types and flags (data1).
ZOMBIE, PROP, RISE, BOSS_PROP, PANEL = 50, 47, 32, 34, 41
TOUCH, LIT = 4, 16

LEVELS = {}


def level(number, rooms, route, leaves=(), doors=(), exit_room=None, calm=(), objects=(),
          exits=None, back=()):
    """A level whose route rooms are joined in order, each top door to the next one's bottom.

    leaves: (room, parent) pairs hung on the parent's right side by a lift door.
    calm: rooms of type 5, where no zombie comes by chance and a lift door works.
    doors: (room A, side, room B, type) that replace the route's door into room B, or add one.
    objects: (room, x, y, type, flags) in level units (screen = 3/2 of them).
    back: exits from the left side of the level's first room, each to a room of another level.
    Every record of a level's slice of the door and exit files must name one of its rooms.
    """
    joined = {}
    for a, b in zip(route, route[1:]):
        joined[b] = (a, TOP, b, PLAIN)
    for room, parent in leaves:
        joined[room] = (parent, RIGHT, room, LIFT)
    extra = []
    for door in doors:
        if door[2] in joined and joined[door[2]][0] == door[0]:
            joined[door[2]] = door
        else:
            extra.append(door)
    types = {room: 5 for room in calm}
    if exits is None:
        exits = [(exit_room, RIGHT, 41, (number + 1, 0, 0))]
    exits = exits + [(route[0], LEFT, 42, target) for target in back]
    LEVELS[number] = dict(rooms=rooms, types=types, doors=list(joined.values()) + extra,
                          exits=exits, objects=list(objects))


def items(room, *numbers):
    """Where the floor items that GameScreen.byteRows2[0] puts in the room lie: 62, then 66."""
    spots = [(60, 20), (100, 30)]
    return [(room, spots[i][0], spots[i][1], (62, 66)[i], 0) for i in range(len(numbers))]


def zombie(room):
    return (room, 133, 26, ZOMBIE, 1)


def prop(room, kind, flags=TOUCH, x=130, y=40):
    return (room, x, y, kind, flags)


# Level 1: the map device and a weapon lie in the first room; its lower door takes the lock.
level(1, 14, list(range(14)),
      doors=[(3, TOP, 4, PLAIN), (4, TOP, 5, CODE), (6, TOP, 7, 23), (13, TOP, 0, 28)],
      exit_room=13, calm=[1, 3, 4],
      objects=items(0, 72) + items(1, 22, 70) + items(3, 76) + items(6, 23) + items(13, 28)
      + [zombie(2), zombie(13), prop(1, PROP), prop(5, 30)])
# Level 2: coming in at 2-0, the player is thrown down to 3-2 (scene 42), and comes back from
# level 3 at 2-11. 2-1's left door, to 2-0 and the way on, stays shut until the key of 2-3 has
# been used.
level(2, 12, list(range(11, 0, -1)), doors=[(6, TOP, 5, 36), (5, TOP, 4, 24), (0, RIGHT, 1, PLAIN),
                                            (8, RIGHT, 9, PLAIN)],
      exits=[(0, LEFT, 41, (4, 0, 0))],
      objects=items(5, 24) + items(6, 79) + items(7, 80)
      + [zombie(6), prop(3, 14), prop(5, PROP), prop(7, 40), prop(7, 14, x=60, y=50)])
# Level 3: 3-5 is entered from the side, since its lower door is shut; 3-8 is the lift to 22-4.
level(3, 9, list(range(8)),
      doors=[(4, RIGHT, 5, PLAIN), (5, TOP, 6, 29), (7, TOP, 8, LIFT), (8, RIGHT, 7, 38), (0, RIGHT, 2, PLAIN)],
      exits=[(7, RIGHT, 41, (2, 11, 0))], calm=[8],
      objects=items(0, 73) + items(5, 29) + items(7, 38) + [prop(2, 14), prop(5, 14)])
level(4, 19, [0, 1] + list(range(3, 15)) + [16, 17, 18], leaves=[(2, 1), (15, 14)],
      doors=[(11, TOP, 12, 33)], calm=[2, 15], back=[(2, 0, 0)],
      exits=[(18, RIGHT, 41, (5, 0, 0)), (16, RIGHT, 41, (5, 0, 0))],
      objects=items(0, 69) + items(3, 39) + items(18, 84)
      + [prop(4, RISE, 0), prop(11, 37), prop(11, 38, TOUCH | LIT, x=60, y=50),
         prop(14, PROP, x=60, y=50)])
level(5, 1, [0], exit_room=0)
# Level 6: 6-15's left door opens once item 41 has been used in 6-21, and so does 6-14's right
# door into it, so that nobody is shut in 6-15. On the way on from there, 6-18's prop (type 15)
# sets the question of 6-2's prop while 6-14 has not been entered, so 6-14 is off the route, and
# 6-23's left door leads back to 6-2; like 6-15's, it opens after scene 41.
level(6, 25, [0, 1, 2, 3, 4, 5] + list(range(7, 14)) + [16, 17, 19, 21, 18, 22, 23, 24],
      leaves=[(6, 5), (20, 19)],
      doors=[(1, RIGHT, 2, PLAIN), (3, TOP, 4, 35), (13, RIGHT, 14, PLAIN), (14, RIGHT, 15, 16),
             (18, TOP, 22, 25), (7, RIGHT, 9, PLAIN), (2, RIGHT, 23, 16)],
      exit_room=24, calm=[6, 20], back=[(5, 0, 0)],
      objects=items(2, 41) + items(3, 35, 85) + items(17, 86) + items(21, 25) + items(23, 87)
      + [prop(1, PROP, x=60, y=50), prop(2, 14, x=100), prop(3, 49), prop(16, 36), prop(18, 15, 0),
         prop(21, 14), prop(23, 14)])
level(7, 1, [0], exit_room=0)
# Level 8: the zombie of 8-13 drops item 30, which works the lift of 8-15. Once 8-13's prop has
# taken item 52, every door answers with a message until a room is entered anew, so the level's
# exit is in 8-13.
level(8, 17, list(range(15)) + [16], leaves=[(15, 14)],
      doors=[(0, TOP, 1, 26), (3, TOP, 4, 31), (13, TOP, 14, 30)],
      exit_room=13, calm=[15], back=[(7, 0, 0)],
      objects=items(0, 26, 71) + items(2, 42) + items(3, 31) + items(5, 89) + items(10, 90)
      + items(13, 40) + items(16, 43)
      + [prop(3, RISE, 0), prop(4, RISE, 0), prop(13, 49, x=60, y=50), zombie(13)])
level(9, 1, [0], exit_room=0)
# 10-0's left exit leads back to 8-13, whose zombies drop item 30 until it is held: one who has
# left 8-13 by its exit without the item can fetch it, since 9-0 has no room for an exit back.
# 10-0's door on to 10-1 wants the item too: no way leads back from level 11 on, and 22-4's lift
# needs it.
level(10, 16, list(range(14)) + [15], leaves=[(14, 13)], doors=[(0, TOP, 1, 30)], exit_room=15,
      calm=[14], back=[(8, 13, 0)],
      objects=items(2, 91) + items(8, 44) + items(12, 92)
      + [prop(0, PROP), prop(8, 49), prop(9, RISE, 0), prop(12, PROP),
         prop(15, 14, x=60, y=50)])
level(11, 1, [0], exit_room=0)
# Level 12: item 45 of 12-6 is wanted in 12-4; the switch panel is in 12-19.
level(12, 22, [0, 1, 2, 3, 5, 6, 4] + list(range(7, 13)) + list(range(14, 22)), leaves=[(13, 12)],
      doors=[(4, TOP, 7, 37), (14, RIGHT, 16, PLAIN)], exit_room=21, calm=[13], back=[(11, 0, 0)],
      objects=items(0, 94) + items(1, 95) + items(5, 96) + items(16, 46) + items(18, 97)
      + items(19, 98) + items(21, 47)
      + [prop(2, PROP), prop(4, PROP), prop(6, 49), prop(19, PANEL), zombie(8), zombie(10)])
# Level 13 has no doors: each of its two rooms has an exit.
level(13, 2, [0], exits=[(0, RIGHT, 41, (13, 1, 0)), (1, RIGHT, 41, (14, 0, 0))])
level(14, 12, [0, 1, 2, 3, 4, 5] + list(range(7, 12)), leaves=[(6, 5)], doors=[(2, TOP, 3, 34)],
      exit_room=11, calm=[6], back=[(13, 1, 0)],
      objects=items(0, 99) + items(1, 100) + items(2, 34) + items(9, 48) + items(11, 81)
      + [zombie(3), zombie(8)])
level(15, 1, [0], exit_room=0)
# Level 16: while 6-2's question is open (options[66], set by 6-18's prop), 16-7's right door
# answers only with a message, so it leads off the route, to 16-13.
level(16, 16, list(range(10)) + [11, 12, 15, 14], leaves=[(10, 9)],
      doors=[(0, TOP, 1, 32), (15, TOP, 14, 27), (7, RIGHT, 13, PLAIN)], exit_room=14, calm=[10],
      back=[(15, 0, 0)],
      objects=items(5, 101) + items(15, 27, 102) + [prop(0, 35), prop(1, RISE, 0)])
level(17, 1, [0], exit_room=0)
level(18, 12, list(range(12)), exit_room=11, back=[(17, 0, 0)],
      objects=items(2, 103) + items(3, 83) + [prop(8, 49)])
level(19, 1, [0], exit_room=0)
level(20, 1, [0], exit_room=0)
level(21, 1, [0], exit_room=0)
# Level 22: 22-3's left door is shut from its side, so the way on from 22-0 is one way. Once its
# prop has called the last zombie, every door answers with a message until a room is entered
# anew, so 22-3 has an exit as well.
level(22, 6, [0, 1, 2], leaves=[(4, 5)], doors=[(0, RIGHT, 3, PLAIN), (3, TOP, 5, PLAIN)],
      calm=[4], exits=[(3, RIGHT, 41, (22, 5, 0))],
      objects=items(1, 88) + items(5, 105) + [prop(3, BOSS_PROP, 0), prop(5, 14, x=60, y=50)])


def signed(value):
    return value & 0xFF


def build():
    data1, data2 = bytearray(b"\xff" * 5580), bytearray(b"\xff" * 1050)
    data3, data4 = bytearray(955), bytearray(b"\xff" * 320)
    for number, spec in LEVELS.items():
        first, last = RANGES[number - 1], RANGES[number]
        assert spec["rooms"] == last[0] - first[0], number
        for room in range(spec["rooms"]):
            data3[(first[0] + room) * 5:(first[0] + room + 1) * 5] = bytes(
                [room % 8, room // 8, 1, 1, spec["types"].get(room, 0)])
        for table, records, size, index, row in (
                (data2, spec["doors"], 6, 1, lambda d: [d[0], 0, d[1], d[2], 0, d[3]]),
                (data4, spec["exits"], 10, 2, lambda e: [e[0], 0, e[1], e[2]] + list(e[3]) * 2),
                (data1, spec["objects"], 6, 3,
                 lambda o: [o[0], o[1] // 100, o[1] % 100, signed(o[2]), o[3], o[4]])):
            assert len(records) == last[index] - first[index] or table is data1, (number, index)
            if table is data2:
                sides = [(d[0], d[1]) for d in records] + [(d[2], d[1] + 1 - 2 * (d[1] % 2 == 0))
                                                          for d in records]
                sides += [(e[0], e[1]) for e in spec["exits"]]
                assert len(sides) == len(set(sides)), (number, "two doors on one side of a room")
                # Fire near a prop at the default x=130 takes a door or exit on the right instead.
                assert not [o for o in spec["objects"] if o[4] & TOUCH and o[1] > 100
                            and (o[0], RIGHT) in sides], (number, "a prop on a right-hand door")
            for i, record in enumerate(records):
                at = (first[index] + i) * size
                table[at:at + size] = bytes(row(record))
    return data1, data2, data3, data4


# Image packs in the order of test.dat's records. Each record is width, height and the anchor;
# the title and interface packs are drawn from their top left corner, the rest from the feet.
PACKS = ["imgCom2us", "img_proto", "imgBmp", "imgBmp2", "imgDoctor", "imgDoctor_knife",
         "imgDoctor_axe", "imgDoctor_rifle", "imgItem", "imgDoctor_sword", "imgZombie", "imgDoctorgun"]


def sprite_table():
    table = bytearray()
    for name in PACKS:
        data = open(os.path.join(HERE, name + ".dat"), "rb").read()
        at = 0
        while at < len(data):
            length = int(data[at:at + 5])
            width, height = struct.unpack(">II", data[at + 21:at + 29])
            at += 5 + length
            if name in ("imgCom2us", "img_proto"):
                table += bytes([width, height, 0, 0])
            else:
                table += bytes([width, height, width // 2, height - 1])
    return table


if __name__ == "__main__":
    for name, data in zip(["data1", "data2", "data3", "data4"], build()):
        open(os.path.join(HERE, name + ".dat"), "wb").write(data)
    open(os.path.join(HERE, "test.dat"), "wb").write(sprite_table())
