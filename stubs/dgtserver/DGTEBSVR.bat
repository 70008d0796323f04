#!/bin/sh
# Launcher of the E-board server stand-in (stubs/dgtserver/EBoardServer.java) for this machine;
# <root>/dgt/DGTEBSVR.bat leads here. DSBS runs it as
#   DGTEBSVR.bat <drive>: <dgt directory> <port> > <log file>
# (no shell: the ">" and the log file arrive as arguments).
here=$(dirname "$(readlink -f "$0")")
top="$here/../.."
exec java -cp "$top/target/classes:$top/target/dsbs.jar" dgtserver.EBoardServer "$3" > "${5:-/dev/null}" 2>&1
