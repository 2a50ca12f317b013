// Stand-in for a game's script: the sample game of the platform server stand-in; the engine stand-in
// unpacks it and draws nothing of it.
var title = "Sample Game";
