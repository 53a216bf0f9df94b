package e.g.a.a.g.player

interface PlayerControlListener
