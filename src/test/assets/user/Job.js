app.Job = "ran";
